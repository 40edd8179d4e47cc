/*
 * Turns LoginModule.providePresenter into an injectable provider, asking the scheduler and model
 * providers for their values on every get() and passing them to the module method.
 */
package zalrofen.b12.zalrofen.activities.Login;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModule_ProvidePresenterFactory implements Factory<LoginInterface.Presenter> {
  private final LoginModule module;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<LoginInterface.Model> modelProvider;

  public LoginModule_ProvidePresenterFactory(
      LoginModule module,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<LoginInterface.Model> modelProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public LoginInterface.Presenter get() {
    // The model provider is asked first on each call, so every presenter gets a fresh model when
    // that provider is unscoped; a null result throws with this message.
    return Preconditions.checkNotNull(
        module.providePresenter(schedulerProvider.get(), modelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginInterface.Presenter> create(
      LoginModule module,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<LoginInterface.Model> modelProvider) {
    return new LoginModule_ProvidePresenterFactory(module, schedulerProvider, modelProvider);
  }
}
