/*
 * Defines the approvals screen as three nested contracts: the presenter is given a view through
 * setView, pulls data from the model and pushes results back through the view methods.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals;

import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface ApprovalsInterface {

    interface Model {
        Single<List<TaskObject>> getTasksFromServer();

        Date getLastUpdateDate();

        Completable saveTasksLocally(List<TaskObject> tasks);

        void saveLastUpdateDate(Date date);

        /**
         * Returns a map that the presenter reads under "tasks" for the page of tasks and under
         * "count" for the total, where skip is the offset of that page.
         */
        Single<HashMap<String, Object>> getTasks(String searchText, boolean isUpcoming, int skip);

        Completable clearUser();

        UserConfigurations getUserConfig();
    }

    interface View {
        void setIsLoading();

        /**
         * tasks is null when loading failed, and skip tells where in the list these tasks start,
         * with 0 for a fresh list.
         */
        void updateTasks(List<TaskObject> tasks, int skip, int countAll);

        void updateWelcome(String name);

        void showSessionExpiredAlert();

        void reLogin();

        void showProgressBar();

        void hideProgressBar();

        void showNextView(boolean possible);

       void showAlert(int messageId);
    }

    interface Presenter {
        void onDestroy();
        void setView(View view);
        void getCachedTasks(String searchText, boolean isUpcoming, int skip);
        void getData( );
        void refreshData(boolean isRefreshRequired);
        void clearUser();
    }
}
