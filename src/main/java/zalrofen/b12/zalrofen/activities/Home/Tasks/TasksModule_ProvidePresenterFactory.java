/*
 * Factory that lets Dagger build the tasks Presenter through TasksModule.providePresenter. It
 * stores the module and the providers for the context, scheduler provider and model. Each get
 * resolves every dependency again from its provider before calling the module method.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks;

import android.content.Context;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TasksModule_ProvidePresenterFactory implements Factory<TasksInterface.Presenter> {
  private final TasksModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<TasksInterface.Model> modelProvider;

  public TasksModule_ProvidePresenterFactory(
      TasksModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<TasksInterface.Model> modelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public TasksInterface.Presenter get() {
    // Rejects a null presenter with NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.providePresenter(contextProvider.get(), schedulerProvider.get(), modelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor; callers get the factory through its interface type.
   */
  public static Factory<TasksInterface.Presenter> create(
      TasksModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<TasksInterface.Model> modelProvider) {
    return new TasksModule_ProvidePresenterFactory(
        module, contextProvider, schedulerProvider, modelProvider);
  }
}
