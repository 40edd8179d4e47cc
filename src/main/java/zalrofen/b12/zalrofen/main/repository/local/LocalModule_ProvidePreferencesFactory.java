/*
 * Dagger factory that builds the preferences store by calling the module's providePreferences. It
 * asks the Context provider for a Context on every get rather than once at construction. It keeps
 * no instance, so sharing one store relies on the component's singleton scope. The static proxy
 * calls the module directly, with a Context the caller supplies.
 */
package zalrofen.b12.zalrofen.main.repository.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalModule_ProvidePreferencesFactory
    implements Factory<LocalInterface.Preferences> {
  private final LocalModule module;

  private final Provider<Context> contextProvider;

  public LocalModule_ProvidePreferencesFactory(
      LocalModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalInterface.Preferences get() {
    return Preconditions.checkNotNull(
        module.providePreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalInterface.Preferences> create(
      LocalModule module, Provider<Context> contextProvider) {
    return new LocalModule_ProvidePreferencesFactory(module, contextProvider);
  }

  /** Proxies {@link LocalModule#providePreferences(Context)}. */
  public static LocalInterface.Preferences proxyProvidePreferences(
      LocalModule instance, Context context) {
    return instance.providePreferences(context);
  }
}
