/*
 * Dagger factory that yields a settings Model each time get is called. It holds the module and one
 * provider per provideModel argument, pulls a fresh value from every provider on each call and
 * passes them to provideModel in parameter order. Nothing is cached, so repeated calls return
 * separate models.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings;

import android.content.Context;

import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsModule_ProvideModelFactory implements Factory<SettingsInterface.Model> {
  private final SettingsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocalInterface.Preferences> preferencesProvider;

  private final Provider<LocalInterface.DB> dbProvider;

  public SettingsModule_ProvideModelFactory(
      SettingsModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesProvider = preferencesProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public SettingsInterface.Model get() {
    // checkNotNull throws a NullPointerException carrying this message if provideModel returns
    // null, so callers never receive a null model.
    return Preconditions.checkNotNull(
        module.provideModel(
            contextProvider.get(),
            apiServiceProvider.get(),
            preferencesProvider.get(),
            dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor; it takes the same five arguments and stores them
   * unchanged.
   */
  public static Factory<SettingsInterface.Model> create(
      SettingsModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    return new SettingsModule_ProvideModelFactory(
        module, contextProvider, apiServiceProvider, preferencesProvider, dbProvider);
  }
}
