/*
 * Declares the three roles of the task details screen. The view renders a task and reacts to
 * results. The presenter is called by the view and runs work off the main thread. The model reads
 * and writes the local store and the server. The view must be handed to the presenter through
 * setView before any call that reports back to it, and onDestroy ends the presenter's pending
 * work.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails;

import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface TaskDetailsInterface {

    interface Presenter {

        void setView(View view);
        TaskObject getTaskById(String taskId);
        void markRead(TaskObject task);
        ProfileObject getProfileById(String profileId);
        void getTaskFromServer(String taskId, String receiverId);
        void cacheReminder(ReminderObject reminder);
        void deleteTask(TaskObject task);
        void clearUser();
        void approveTask(TaskObject taskObject);
        void onDestroy();

    }

    interface Model {

        TaskObject getTaskById(String taskId);
        Single<ProfileObject> getMyProfile();
        /**
         * Sends one mark-read entry per task, tagged with the given profile id, and completes when
         * the server accepts them.
         */
        Completable markRead(List<TaskObject> taskObjectList, String profileUuid);
        Completable markReadLocally(String taskId);
        ProfileObject getProfileById(String profileId);
        Completable cacheReminder(ReminderObject reminderObject);
        Completable deleteTask(String taskId);
        Completable clearUser();
        Single<TaskObject> getTaskFromServer(String taskId, String receiverId);
        void saveTask(TaskObject taskObject, String receiverId);
        TaskObject getSavedTaskById(String taskId);
        Completable approveTask(TaskObject task);
        Completable approveTaskLocally(TaskObject taskObject);

    }

    interface View {

        void showNextView(boolean currentTaskExist);
        void setTask(TaskObject taskObject);
        void setMarkedRead();
        void deleteTaskRequest(TaskObject taskObject);
        void showProgressBar();
        void hideProgressBar();
        boolean isProgressBarVisible();
        /**
         * wasDeleted and wasApproved tell the receiving screen what happened; the presenter's
         * approval path passes true for both.
         */
        void goBack(TaskObject taskObject, boolean wasDeleted, boolean wasApproved);
        void showAlert(int messageId);
        void showAlert(int messageId, int errorCode);
        void showSessionExpiredAlert();
        void reLogin();

    }

}
