/*
 * Fills the presenter field of a LoginActivity from the provider given at construction, so the
 * activity, which the system creates, still receives its presenter. Call injectMembers once the
 * activity exists and before it uses the presenter.
 */
package zalrofen.b12.zalrofen.activities.Login.view;

import zalrofen.b12.zalrofen.activities.Login.LoginInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginInterface.Presenter> presenterProvider;

  public LoginActivity_MembersInjector(Provider<LoginInterface.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<LoginInterface.Presenter> presenterProvider) {
    return new LoginActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null activity fails here with a clear message instead of on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
