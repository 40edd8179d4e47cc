/*
 * Dagger factory for the create-task model. It holds the module and one provider for each
 * dependency, and it asks those providers only when a model is requested, so nothing is built at
 * construction time.
 */
package zalrofen.b12.zalrofen.activities.CreateTask;

import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CreateTaskModule_ProvideModelFactory implements Factory<CreateTaskInterface.Model> {
  private final CreateTaskModule module;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocalInterface.Preferences> preferencesProvider;

  private final Provider<LocalInterface.DB> dbProvider;

  public CreateTaskModule_ProvideModelFactory(
      CreateTaskModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesProvider = preferencesProvider;
    this.dbProvider = dbProvider;
  }

  /**
   * Each call gets the current service, preferences and database from their providers and passes
   * them to provideModel. If the module returns null, checkNotNull throws a NullPointerException
   * with the given message instead of passing null on.
   */
  @Override
  public CreateTaskInterface.Model get() {
    return Preconditions.checkNotNull(
        module.provideModel(apiServiceProvider.get(), preferencesProvider.get(), dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that wraps the arguments without calling any provider.
   */
  public static Factory<CreateTaskInterface.Model> create(
      CreateTaskModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    return new CreateTaskModule_ProvideModelFactory(
        module, apiServiceProvider, preferencesProvider, dbProvider);
  }
}
