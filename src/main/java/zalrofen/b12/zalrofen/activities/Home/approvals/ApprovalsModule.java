/*
 * Dagger module that builds the approvals model and presenter, so a presenter is wired to a model
 * over the API service, preferences and database.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.approvals.model.ApprovalsModel;
import zalrofen.b12.zalrofen.activities.Home.approvals.presenter.ApprovalsPresenter;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Provides;

@dagger.Module
public class ApprovalsModule {


    /**
     * The method has no scope annotation, so each request for a presenter creates a new one with
     * its own disposables.
     */
    @Provides
    public ApprovalsInterface.Presenter providePresenter(Context context, BaseSchedulerProvider schedulerProvider, ApprovalsInterface.Model model) {
        return new ApprovalsPresenter(context, schedulerProvider, model);
    }

    @Provides
    public ApprovalsInterface.Model provideModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db) {
        return new ApprovalsModel(context, apiService, preferences, db);
    }

}
