/*
 * Factory that lets Dagger build the tasks Model through TasksModule.provideModel. It keeps the
 * module and one provider per dependency, and nothing is resolved at construction. Each get call
 * fetches the context, API service, preferences and database from their providers, so every call
 * produces a new model.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks;

import android.content.Context;

import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TasksModule_ProvideModelFactory implements Factory<TasksInterface.Model> {
  private final TasksModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocalInterface.Preferences> preferencesProvider;

  private final Provider<LocalInterface.DB> dbProvider;

  public TasksModule_ProvideModelFactory(
      TasksModule module,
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
  public TasksInterface.Model get() {
    // A null result from the module method throws NullPointerException with this message instead
    // of being injected.
    return Preconditions.checkNotNull(
        module.provideModel(
            contextProvider.get(), apiServiceProvider.get(), preferencesProvider.get(), dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, returning the factory under its interface
   * type.
   */
  public static Factory<TasksInterface.Model> create(
      TasksModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    return new TasksModule_ProvideModelFactory(
        module, contextProvider, apiServiceProvider, preferencesProvider, dbProvider);
  }
}
