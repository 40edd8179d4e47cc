/*
 * The tasks screen is split three ways: the presenter drives a View and reads or writes through a
 * Model. The Model returns its asynchronous work as RxJava Single and Completable values. The
 * presenter pushes pages of tasks, welcome text, progress state and session prompts to the View.
 * It asks the Model for server tasks, locally stored pages, user configuration and the last update
 * date.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks;

import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface TasksInterface {
    interface View {
        void showAlert(int resourceId);
        void updateWelcome(String name);
        /**
         * skip is the offset the page was requested from and total is the matching count; the
         * presenter passes a null list and a total of 0 when loading fails.
         */
        void updateTasks(List<TaskObject> list, int skip, int total);
        void showProgressBar();
        void hideProgressBar();
        void setIsLoading();
        void hideSwipeToRefresh();
        void showSessionExpiredAlert();
        void reLogin();
        void showNextView(boolean show);
        /**
         * The returned profile is what the presenter then uses as the first selection.
         */
        ProfileObject updateProfiles(boolean isCanViewMine, boolean isCanViewApproved, boolean isCanViewPending, boolean isShowApprovals);
    }

    interface Presenter {
        void onDestroy();
        void setView(View view);
        void getData();
        void refreshData(ProfileObject profileObject, boolean isUpcoming);
        void getCachedTasks(ProfileObject profileObject, String searchText, boolean isUpcoming, int offset);
        void clearUser();
        boolean isCanApproveTasks();
    }

    interface Model {
        Single<List<TaskObject>> getTasksFromServer(String lastUpdate);
        Completable clearUser();
        Completable deleteRemovedTasks(List<String> deletedIds);
        UserConfigurations getUserConfig();
        Date getLastUpdateDate();
        /**
         * The presenter reads the page from key "tasks" and its total from key "count".
         */
        Single<HashMap<String, Object>> getTasks(ProfileObject profileObject, String searchText, boolean isUpcoming, int offset);
        Completable removeExpiredTasks();
        Completable saveTasksLocally(List<TaskObject> list);
        void saveLastUpdateDate(Date date);
    }
}
