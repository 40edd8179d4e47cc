// Stand-in for the Realm database: base class of stored model objects.
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this stored object from the store and from every stored list or link pointing at it.
     */
    public final void deleteFromRealm() {
        Realm.deleteObject(this);
    }
}
