/*
 * Dagger module that builds the task details model from a context, the API service and the local
 * preferences and database, and builds the presenter from a scheduler provider and that model.
 * Neither method is scoped, so each call creates a fresh instance.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.TaskDetails.model.TaskDetailsModel;
import zalrofen.b12.zalrofen.activities.TaskDetails.presenter.TaskDetailsPresenter;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Module;
import dagger.Provides;

@Module
public class TaskDetailsModule {

    @Provides
    public TaskDetailsInterface.Presenter providePresenter(BaseSchedulerProvider schedulerProvider, TaskDetailsInterface.Model model) {
        return new TaskDetailsPresenter(schedulerProvider, model);
    }

    @Provides
    public TaskDetailsInterface.Model provideModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db) {
        return new TaskDetailsModel(context, apiService, preferences, db);
    }

}
