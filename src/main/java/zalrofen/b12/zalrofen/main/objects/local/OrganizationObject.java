package zalrofen.b12.zalrofen.main.objects.local;

/**
 * Body of the organization category update
 */
public class OrganizationObject {
}
