/*
 * Gives ApprovalsFragment its presenter from a Provider. injectMembers throws NullPointerException
 * for a null fragment and otherwise assigns the presenter field from presenterProvider.get(). The
 * static injectPresenter makes the same assignment without the null check, and create only wraps
 * the provider.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals.view;

import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApprovalsFragment_MembersInjector implements MembersInjector<ApprovalsFragment> {
  private final Provider<ApprovalsInterface.Presenter> presenterProvider;

  public ApprovalsFragment_MembersInjector(Provider<ApprovalsInterface.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ApprovalsFragment> create(
      Provider<ApprovalsInterface.Presenter> presenterProvider) {
    return new ApprovalsFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ApprovalsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(ApprovalsFragment instance,
      Provider<ApprovalsInterface.Presenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
