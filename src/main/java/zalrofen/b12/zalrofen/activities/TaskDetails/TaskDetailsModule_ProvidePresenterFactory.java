/*
 * Dagger factory that produces the task details presenter on each get. It asks its providers for a
 * scheduler provider and a model and hands both to the module's providePresenter. Because the
 * model provider is consulted on every call, each presenter gets whatever model that binding
 * yields, and a null presenter is rejected with an exception.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TaskDetailsModule_ProvidePresenterFactory
    implements Factory<TaskDetailsInterface.Presenter> {
  private final TaskDetailsModule module;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<TaskDetailsInterface.Model> modelProvider;

  public TaskDetailsModule_ProvidePresenterFactory(
      TaskDetailsModule module,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<TaskDetailsInterface.Model> modelProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public TaskDetailsInterface.Presenter get() {
    return Preconditions.checkNotNull(
        module.providePresenter(schedulerProvider.get(), modelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TaskDetailsInterface.Presenter> create(
      TaskDetailsModule module,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<TaskDetailsInterface.Model> modelProvider) {
    // Static shortcut that does the same as the constructor.
    return new TaskDetailsModule_ProvidePresenterFactory(module, schedulerProvider, modelProvider);
  }
}
