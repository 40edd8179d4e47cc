/*
 * Dagger module that builds the create-task model from the API service, preferences and database,
 * and builds the presenter from a scheduler provider and that model.
 */
package zalrofen.b12.zalrofen.activities.CreateTask;

import zalrofen.b12.zalrofen.activities.CreateTask.model.CreateTaskModel;
import zalrofen.b12.zalrofen.activities.CreateTask.presenter.CreateTaskPresenter;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Provides;

@dagger.Module
public class CreateTaskModule {

    /**
     * Creates a new presenter each time it is provided; the view is attached later through
     * setView.
     */
    @Provides
    public CreateTaskInterface.Presenter providePresenter(BaseSchedulerProvider schedulerProvider,
                                                   CreateTaskInterface.Model model) {
        return new CreateTaskPresenter(schedulerProvider, model);
    }

    @Provides
    public CreateTaskInterface.Model provideModel(ApiService service, LocalInterface.Preferences prefs,
                                           LocalInterface.DB db) {
        return new CreateTaskModel(service, prefs, db);
    }

}
