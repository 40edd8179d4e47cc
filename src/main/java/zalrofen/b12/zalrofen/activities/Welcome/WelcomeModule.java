/*
 * Supplies the welcome screen's presenter and model to Dagger; the presenter's model argument is
 * satisfied by provideModel, so each presenter is built around a WelcomeModel made from the
 * context, API service and local stores.
 */
package zalrofen.b12.zalrofen.activities.Welcome;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Welcome.model.WelcomeModel;
import zalrofen.b12.zalrofen.activities.Welcome.presenter.WelcomePresenter;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Module;
import dagger.Provides;

@Module
public class WelcomeModule {

    @Provides
    public WelcomeInterface.Presenter providePresenter(Context context, BaseSchedulerProvider schedulerProvider, WelcomeInterface.Model model){
        return new WelcomePresenter(context, schedulerProvider, model);
    }

    /**
     * Neither method carries a scope annotation, so each request builds a new instance.
     */
    @Provides
    public WelcomeInterface.Model provideModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db){
        return new WelcomeModel(context, apiService, preferences, db);
    }
}
