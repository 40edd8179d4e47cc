package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the sign-in by one-time code; no field of it is read.
 */
public class LoginResponseObject {
}
