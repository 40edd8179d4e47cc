/*
 * Dagger factory that creates a DB instance by calling the module's provideDB. It keeps no
 * instance itself, so any caching comes from the component's singleton scope.
 */
package zalrofen.b12.zalrofen.main.repository.local;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalModule_ProvideDBFactory implements Factory<LocalInterface.DB> {
  private final LocalModule module;

  public LocalModule_ProvideDBFactory(LocalModule module) {
    this.module = module;
  }

  @Override
  public LocalInterface.DB get() {
    // Throws with this message if the module ever returns null.
    return Preconditions.checkNotNull(
        module.provideDB(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalInterface.DB> create(LocalModule module) {
    return new LocalModule_ProvideDBFactory(module);
  }

  /** Proxies {@link LocalModule#provideDB()}. */
  public static LocalInterface.DB proxyProvideDB(LocalModule instance) {
    return instance.provideDB();
  }
}
