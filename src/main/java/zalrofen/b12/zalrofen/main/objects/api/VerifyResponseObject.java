package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the existing user's code check; no field of it is read.
 */
public class VerifyResponseObject {
}
