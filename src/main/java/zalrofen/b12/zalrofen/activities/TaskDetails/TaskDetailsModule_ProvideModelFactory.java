/*
 * Dagger factory that produces the task details model each time get is called. It pulls the
 * context, API service, preferences and database from their providers and passes them to the
 * module's provideModel. A null result is rejected with an exception carrying the message below,
 * so the module method must not return null. create is a static shortcut for the constructor.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails;

import android.content.Context;

import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TaskDetailsModule_ProvideModelFactory implements Factory<TaskDetailsInterface.Model> {
  private final TaskDetailsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocalInterface.Preferences> preferencesProvider;

  private final Provider<LocalInterface.DB> dbProvider;

  public TaskDetailsModule_ProvideModelFactory(
      TaskDetailsModule module,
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
  public TaskDetailsInterface.Model get() {
    // Each provider's get runs on every call, so dependencies are resolved anew for each model
    // unless their own bindings are scoped.
    return Preconditions.checkNotNull(
        module.provideModel(
            contextProvider.get(),
            apiServiceProvider.get(),
            preferencesProvider.get(),
            dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TaskDetailsInterface.Model> create(
      TaskDetailsModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    return new TaskDetailsModule_ProvideModelFactory(
        module, contextProvider, apiServiceProvider, preferencesProvider, dbProvider);
  }
}
