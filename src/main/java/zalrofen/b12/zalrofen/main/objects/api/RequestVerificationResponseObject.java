package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the one-time code request; no field of it is read.
 */
public class RequestVerificationResponseObject {
}
