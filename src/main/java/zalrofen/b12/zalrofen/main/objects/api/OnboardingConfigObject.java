package zalrofen.b12.zalrofen.main.objects.api;

/**
 * Response of the onboarding configuration request; no field of it is read.
 */
public class OnboardingConfigObject {
}
