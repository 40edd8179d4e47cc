/*
 * Supplies ApprovalsInterface.Presenter by calling ApprovalsModule.providePresenter with a
 * context, scheduler provider and model. These are read from their providers on each get call, so
 * every presenter returned gets whatever model that provider yields at that moment.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals;

import android.content.Context;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApprovalsModule_ProvidePresenterFactory implements Factory<ApprovalsInterface.Presenter> {
  private final ApprovalsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BaseSchedulerProvider> schedulerProvider;

  private final Provider<ApprovalsInterface.Model> modelProvider;

  public ApprovalsModule_ProvidePresenterFactory(
      ApprovalsModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<ApprovalsInterface.Model> modelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
    this.modelProvider = modelProvider;
  }

  /**
   * Rejects a null presenter from the module with a NullPointerException that carries the message
   * below, instead of returning it.
   */
  @Override
  public ApprovalsInterface.Presenter get() {
    return Preconditions.checkNotNull(
        module.providePresenter(contextProvider.get(), schedulerProvider.get(), modelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shorthand for the constructor, holding the same four references.
   */
  public static Factory<ApprovalsInterface.Presenter> create(
      ApprovalsModule module,
      Provider<Context> contextProvider,
      Provider<BaseSchedulerProvider> schedulerProvider,
      Provider<ApprovalsInterface.Model> modelProvider) {
    return new ApprovalsModule_ProvidePresenterFactory(
        module, contextProvider, schedulerProvider, modelProvider);
  }
}
