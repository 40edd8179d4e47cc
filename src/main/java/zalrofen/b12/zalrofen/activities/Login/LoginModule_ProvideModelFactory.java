/*
 * Turns LoginModule.provideModel into an injectable provider: it keeps the module and one provider
 * per dependency, and each get() pulls all three dependencies again and calls the module method
 * with them.
 */
package zalrofen.b12.zalrofen.activities.Login;

import android.content.Context;

import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModule_ProvideModelFactory implements Factory<LoginInterface.Model> {
  private final LoginModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocalInterface.Preferences> preferencesProvider;

  public LoginModule_ProvideModelFactory(
      LoginModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LoginInterface.Model get() {
    // Each call makes a new model because nothing is cached; a null from provideModel throws a
    // NullPointerException with this message, since the method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.provideModel(contextProvider.get(), apiServiceProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static way to build the factory; it returns a plain factory with no caching or scoping of its
   * own.
   */
  public static Factory<LoginInterface.Model> create(
      LoginModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider) {
    return new LoginModule_ProvideModelFactory(module, contextProvider, apiServiceProvider, preferencesProvider);
  }
}
