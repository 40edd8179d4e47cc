package zalrofen.b12.zalrofen.main.objects.local;

import io.realm.RealmObject;

/**
 * Holder object for a school grade
 */
public class GradeObject extends RealmObject {
}
