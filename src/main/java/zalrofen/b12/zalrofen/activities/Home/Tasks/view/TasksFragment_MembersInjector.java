/*
 * Fills TasksFragment's presenter field from a Provider. create wraps the provider, and
 * injectMembers gets one presenter per call and assigns it, throwing NullPointerException for a
 * null fragment. injectPresenter makes the same assignment statically, without the null check.
 * Whether repeated calls share a presenter depends on the provider's binding.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks.view;

import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TasksFragment_MembersInjector implements MembersInjector<TasksFragment> {
    private final Provider<TasksInterface.Presenter> presenterProvider;

    public TasksFragment_MembersInjector(Provider<TasksInterface.Presenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TasksFragment> create(
            Provider<TasksInterface.Presenter> presenterProvider) {
        return new TasksFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(TasksFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }

    public static void injectPresenter(TasksFragment instance,
                                       Provider<TasksInterface.Presenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }
}
