package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the new user's code check; no field of it is read.
 */
public class VerifyNewUserResponseObject {
}
