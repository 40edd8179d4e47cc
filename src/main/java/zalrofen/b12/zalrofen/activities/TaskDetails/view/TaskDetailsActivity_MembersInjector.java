/*
 * Assigns TaskDetailsActivity its presenter by taking a value from a provider and writing it into
 * the activity's package-private presenter field.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class TaskDetailsActivity_MembersInjector implements MembersInjector<TaskDetailsActivity> {
  private final Provider<TaskDetailsInterface.Presenter> presenterProvider;

  public TaskDetailsActivity_MembersInjector(
      Provider<TaskDetailsInterface.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TaskDetailsActivity> create(
      Provider<TaskDetailsInterface.Presenter> presenterProvider) {
    return new TaskDetailsActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TaskDetailsActivity instance) {
    // A null activity is refused with a NullPointerException before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on each injection; whether the same presenter comes back each time
    // depends on the provider.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(
      TaskDetailsActivity instance, Provider<TaskDetailsInterface.Presenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
