/*
 * Registers the app's single Glide module so Glide's annotation processing applies its default
 * configuration.
 */
package zalrofen.b12.zalrofen.activities.Login.appauth;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class AppAuthGlideModule extends AppGlideModule {

}
