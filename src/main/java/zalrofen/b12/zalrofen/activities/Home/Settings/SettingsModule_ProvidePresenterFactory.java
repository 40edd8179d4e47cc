/*
 * Dagger factory that yields a settings Presenter on each get call. It pulls the context,
 * scheduler provider and model from their providers and passes them to providePresenter. Because
 * the model arrives through its own Provider, each presenter built here gets whatever model that
 * provider returns at that moment.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings;

import android.content.Context;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsModule_ProvidePresenterFactory implements Factory<SettingsInterface.Presenter> {
  private final SettingsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<SettingsInterface.Model> modelProvider;

  public SettingsModule_ProvidePresenterFactory(
      SettingsModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<SettingsInterface.Model> modelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
    this.modelProvider = modelProvider;
  }

  @Override
  public SettingsInterface.Presenter get() {
    // A null from providePresenter becomes a NullPointerException with the given message rather
    // than a null presenter.
    return Preconditions.checkNotNull(
        module.providePresenter(
            contextProvider.get(), schedulerProvider.get(), modelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same four arguments as the constructor.
   */
  public static Factory<SettingsInterface.Presenter> create(
      SettingsModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<SettingsInterface.Model> modelProvider) {
    return new SettingsModule_ProvidePresenterFactory(
        module, contextProvider, schedulerProvider, modelProvider);
  }
}
