/*
 * Dagger module that binds the tasks contract to its concrete presenter and model. A request for a
 * presenter is met by building a model first and passing it in.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.Tasks.model.TasksModel;
import zalrofen.b12.zalrofen.activities.Home.Tasks.presenter.TasksPresenter;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Provides;

@dagger.Module
public class TasksModule {
    /**
     * Neither method is scoped, so each injection builds a new instance.
     */
    @Provides
    public TasksInterface.Presenter providePresenter(Context context, BaseSchedulerProvider baseSchedulerProvider, TasksInterface.Model model) {
        return new TasksPresenter(context, baseSchedulerProvider, model);
    }

    @Provides
    public TasksInterface.Model provideModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db) {
        return new TasksModel(context, apiService, preferences, db);
    }
}
