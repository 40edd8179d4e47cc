/*
 * Supplies ApprovalsInterface.Model on demand by calling ApprovalsModule.provideModel with values
 * from four providers. The providers are held from construction and read again on every get, so
 * the factory keeps no model of its own. create is a static shorthand for the constructor.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals;

import android.content.Context;

import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApprovalsModule_ProvideModelFactory implements Factory<ApprovalsInterface.Model> {
  private final ApprovalsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<LocalInterface.Preferences> preferencesProvider;

  private final Provider<LocalInterface.DB> dbProvider;

  public ApprovalsModule_ProvideModelFactory(
      ApprovalsModule module,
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

  /**
   * Reads the context, API service, preferences and database in that order and passes them to the
   * module. A null from the module becomes a NullPointerException with the message below.
   */
  @Override
  public ApprovalsInterface.Model get() {
    return Preconditions.checkNotNull(
        module.provideModel(
            contextProvider.get(),
            apiServiceProvider.get(),
            preferencesProvider.get(),
            dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Works the same as calling the constructor, and no argument is checked for null here.
   */
  public static Factory<ApprovalsInterface.Model> create(
      ApprovalsModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<LocalInterface.Preferences> preferencesProvider,
      Provider<LocalInterface.DB> dbProvider) {
    return new ApprovalsModule_ProvideModelFactory(
        module, contextProvider, apiServiceProvider, preferencesProvider, dbProvider);
  }
}
