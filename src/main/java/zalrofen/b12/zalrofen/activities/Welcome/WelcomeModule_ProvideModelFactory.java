/*
 * Builds WelcomeInterface.Model instances for Dagger by resolving the context, API service,
 * preferences and database from their providers and passing them to WelcomeModule.provideModel.
 * The providers are stored once at construction and resolved again on every get call, so whether
 * these dependencies are shared depends on how those providers are scoped.
 */
package zalrofen.b12.zalrofen.activities.Welcome;

import android.content.Context;

import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WelcomeModule_ProvideModelFactory implements Factory<WelcomeInterface.Model> {
  private final WelcomeModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocalInterface.Preferences> preferencesProvider;

  private final Provider<LocalInterface.DB> dbProvider;

  public WelcomeModule_ProvideModelFactory(
      WelcomeModule module,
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
  public WelcomeInterface.Model get() {
    // Turns a null result from provideModel into a NullPointerException carrying the message
    // below, because the binding is not marked nullable.
    return Preconditions.checkNotNull(
        module.provideModel(
            contextProvider.get(), apiServiceProvider.get(), preferencesProvider.get(), dbProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WelcomeInterface.Model> create(
      WelcomeModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    // Equivalent to calling the constructor with the same arguments.
    return new WelcomeModule_ProvideModelFactory(
        module, contextProvider, apiServiceProvider, preferencesProvider, dbProvider);
  }
}
