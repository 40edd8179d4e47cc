/*
 * Declares the create-task screen's three roles. The presenter calls the model, gets RxJava
 * Completable or Single results for network and storage work, and reports outcomes back through
 * the view's callbacks.
 */
package zalrofen.b12.zalrofen.activities.CreateTask;

import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.MessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.RequestMessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface CreateTaskInterface {

    /**
     * Callbacks the presenter makes on the screen: progress state, alerts by resource id or text,
     * and ending or leaving the screen.
     */
    interface View {

        void showProgressBar();

        void hideProgressBar();

        boolean isProgressBarVisible();

        void setMessageCount(int messageCount);

        void setConfig(CreateTaskConfigurations config);

        void showAlert(int message);

        void showSessionExpiredAlert ();

        void showAlert(String message);

        void showAlert(int message, int code);

        void showNextView(boolean loggedIn);

        void taskCreated();

        void reLogin();

        void end();
    }

    /**
     * setView must be called before any other presenter method, because the presenter calls the
     * view directly.
     */
    interface Presenter {

        void setView(View view);

        void onDestroy();

        void getConfig();

        void createTask(TaskObject taskObject);

        void requestMessageCount(TaskObject task);

        void clearUser();

        String getStaffOrgUrl();
    }

    /**
     * getConfig and getUserConfig return plain values, while network and clearing work is returned
     * as reactive types.
     */
    interface Model {
        CreateTaskConfigurations getConfig ();

        Completable createTask (TaskObject taskObject);

        Completable clearUser();

        UserConfigurations getUserConfig();

        Single<MessageCountObject> requestMessageCount (RequestMessageCountObject messageCountRequest);
    }
}
