/*
 * Dagger factory for the create-task presenter. It reads the scheduler and model providers only
 * when get is called, so each call can return a new presenter.
 */
package zalrofen.b12.zalrofen.activities.CreateTask;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CreateTaskModule_ProvidePresenterFactory implements Factory<CreateTaskInterface.Presenter> {
  private final CreateTaskModule module;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<CreateTaskInterface.Model> modelProvider;

  public CreateTaskModule_ProvidePresenterFactory(
      CreateTaskModule module,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<CreateTaskInterface.Model> modelProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.modelProvider = modelProvider;
  }

  /**
   * Calls providePresenter with freshly provided dependencies and rejects a null result by
   * throwing a NullPointerException.
   */
  @Override
  public CreateTaskInterface.Presenter get() {
    return Preconditions.checkNotNull(
        module.providePresenter(schedulerProvider.get(), modelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreateTaskInterface.Presenter> create(
      CreateTaskModule module,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<CreateTaskInterface.Model> modelProvider) {
    return new CreateTaskModule_ProvidePresenterFactory(module, schedulerProvider, modelProvider);
  }
}
