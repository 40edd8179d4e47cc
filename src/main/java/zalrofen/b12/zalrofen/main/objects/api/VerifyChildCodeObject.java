package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the child code check; no field of it is read.
 */
public class VerifyChildCodeObject {
}
