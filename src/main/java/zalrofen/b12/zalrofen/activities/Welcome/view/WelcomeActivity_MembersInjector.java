/*
 * Gives a WelcomeActivity its presenter: the provider passed to the constructor or to create is
 * held, and each injectMembers call writes provider.get() into the activity's presenter field.
 */
package zalrofen.b12.zalrofen.activities.Welcome.view;

import zalrofen.b12.zalrofen.activities.Welcome.WelcomeInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<WelcomeInterface.Presenter> presenterProvider;

  public WelcomeActivity_MembersInjector(Provider<WelcomeInterface.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WelcomeActivity> create(Provider<WelcomeInterface.Presenter> presenterProvider) {
    return new WelcomeActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so a second injection may set a different presenter,
    // depending on the provider's scope.
    instance.presenter = presenterProvider.get();
  }
}
