/*
 * Dagger module that builds the settings presenter and model. Because providePresenter takes a
 * Model parameter, Dagger fills it through provideModel, and with no scope annotation each
 * injection gets a new presenter and a new model.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.Settings.model.SettingsModel;
import zalrofen.b12.zalrofen.activities.Home.Settings.presenter.SettingsPresenter;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Module;
import dagger.Provides;

@Module
public class SettingsModule {
    @Provides
    public SettingsInterface.Presenter providePresenter(Context context, BaseSchedulerProvider schedulerProvider, SettingsInterface.Model model) {
        return new SettingsPresenter(context, schedulerProvider, model);
    }

    /**
     * Gathers the API service, preferences and database the model works with; all four arguments
     * come from elsewhere in the graph.
     */
    @Provides
    public SettingsInterface.Model provideModel(Context context, ApiService apiService, LocalInterface.Preferences localPreferences, LocalInterface.DB localDb) {
        return new SettingsModel(context, apiService, localPreferences, localDb);
    }
}
