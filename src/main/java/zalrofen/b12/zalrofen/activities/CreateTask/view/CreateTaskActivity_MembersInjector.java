/*
 * Dagger members injector that fills the presenter field of CreateTaskActivity from a Provider.
 * injectMembers takes a fresh value from the provider on each call and throws NullPointerException
 * for a null activity. The static injectPresenter makes the same assignment without the null
 * check.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateTaskActivity_MembersInjector implements MembersInjector<CreateTaskActivity> {
  private final Provider<CreateTaskInterface.Presenter> presenterProvider;

  public CreateTaskActivity_MembersInjector(Provider<CreateTaskInterface.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CreateTaskActivity> create(Provider<CreateTaskInterface.Presenter> presenterProvider) {
    return new CreateTaskActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CreateTaskActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the field directly, which the language allows because the activity's presenter field
    // is not private.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(CreateTaskActivity instance, Provider<CreateTaskInterface.Presenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
