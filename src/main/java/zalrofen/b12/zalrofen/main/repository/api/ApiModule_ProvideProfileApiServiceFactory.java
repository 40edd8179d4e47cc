/*
 * Lets Dagger obtain the ApiService from ApiModule. get delegates to the module, and a null result
 * throws a NullPointerException with the message shown.
 */
package zalrofen.b12.zalrofen.main.repository.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideProfileApiServiceFactory implements Factory<ApiService> {
  private final ApiModule module;

  public ApiModule_ProvideProfileApiServiceFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public ApiService get() {
    // Builds a new Retrofit service on every get(); the component keeps one through DoubleCheck.
    return Preconditions.checkNotNull(
        module.provideProfileApiService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * This only wraps the module. The service is built on the first get, not here.
   */
  public static Factory<ApiService> create(ApiModule module) {
    return new ApiModule_ProvideProfileApiServiceFactory(module);
  }
}
