package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the guardian onboarding; no field of it is read.
 */
public class CreateGuardianResponseObject {
}
