/*
 * Dagger module that builds the login presenter and model; Dagger meets providePresenter's Model
 * parameter through provideModel, so the presenter wraps a LoginModel built from the injected
 * Context, ApiService and Preferences.
 */
package zalrofen.b12.zalrofen.activities.Login;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Login.model.LoginModel;
import zalrofen.b12.zalrofen.activities.Login.presenter.LoginPresenter;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Module;
import dagger.Provides;

@Module
public class LoginModule {

    /**
     * Not scoped, so each injection creates a new presenter and, through provideModel, a new
     * model.
     */
    @Provides
    public LoginInterface.Presenter providePresenter(BaseSchedulerProvider schedulerProvider, LoginInterface.Model model) {
        return new LoginPresenter(schedulerProvider, model);
    }

    @Provides
    public LoginInterface.Model provideModel(Context context, ApiService apiService, LocalInterface.Preferences preferences) {
        return new LoginModel(context, apiService, preferences);
    }

}
