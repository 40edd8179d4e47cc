package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the password token request; no field of it is read.
 */
public class TokenObject {
}
