/*
 * Fills SettingsFragment's presenter field from a Provider, either through the MembersInjector
 * interface or through the static helper. Both paths assign the field directly, so it has to stay
 * visible within this package.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings.view;

import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector
    implements MembersInjector<SettingsFragment> {
  private final Provider<SettingsInterface.Presenter> presenterProvider;

  public SettingsFragment_MembersInjector(Provider<SettingsInterface.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<SettingsInterface.Presenter> presenterProvider) {
    return new SettingsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // A null target is rejected before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether each fragment gets a new or shared presenter
    // depends on the provider's binding.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(SettingsFragment instance,
      Provider<SettingsInterface.Presenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
