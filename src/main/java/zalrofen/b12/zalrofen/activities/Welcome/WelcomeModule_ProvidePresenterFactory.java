/*
 * Builds WelcomeInterface.Presenter instances for Dagger by resolving the context, scheduler
 * provider and model from their providers and passing them to WelcomeModule.providePresenter.
 * Because the model also comes from a provider, each get call can pair a new presenter with a
 * newly resolved model.
 */
package zalrofen.b12.zalrofen.activities.Welcome;

import android.content.Context;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WelcomeModule_ProvidePresenterFactory implements Factory<WelcomeInterface.Presenter> {
  private final WelcomeModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<WelcomeInterface.Model> modelProvider;

  public WelcomeModule_ProvidePresenterFactory(
      WelcomeModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<WelcomeInterface.Model> modelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public WelcomeInterface.Presenter get() {
    // A null result from providePresenter becomes a NullPointerException with the message below
    // instead of reaching the injection site.
    return Preconditions.checkNotNull(
        module.providePresenter(
            contextProvider.get(), schedulerProvider.get(), modelProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WelcomeInterface.Presenter> create(
      WelcomeModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<WelcomeInterface.Model> modelProvider) {
    // Same as constructing the factory directly with these arguments.
    return new WelcomeModule_ProvidePresenterFactory(
        module, contextProvider, schedulerProvider, modelProvider);
  }
}
