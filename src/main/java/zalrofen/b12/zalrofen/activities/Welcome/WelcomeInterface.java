/*
 * Defines the contract between the welcome screen, its presenter and its model as three nested
 * interfaces. The presenter receives a View through setView and a Model at construction. It calls
 * Model methods that return RxJava Single or Completable values and reports progress and outcome
 * back through View callbacks. Model methods that return plain values or void read or write local
 * storage when called, while the reactive ones do their work only once subscribed.
 */
package zalrofen.b12.zalrofen.activities.Welcome;

import zalrofen.b12.zalrofen.main.objects.api.OnboardingConfigObject;
import zalrofen.b12.zalrofen.main.objects.api.TokenObject;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.GradeObject;
import zalrofen.b12.zalrofen.main.objects.local.SchoolObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * This contract represents the welcome screen used to:
 * - download the user's permissions and settings.
 * - download the create task configuration.
 * - subscribe to push notifications.
 * - log device information.
 **/

public interface WelcomeInterface {

    interface View {
        void showProgressBar();

        void hideProgressBar();

        /**
         * The presenter passes the stored refresh token here when checkUser is called with forward
         * true, or when a request fails with an expired-session code.
         */
        void updateAccessToken(String refreshToken);

        /**
         * The presenter passes false when no access token is stored or the server marks the user
         * configuration unsuccessful, and true in its other finishing cases, including non-session
         * errors.
         */
        void showNextView(boolean forward);

        void showMandatoryDialog();

        void showOptionalDialog();

        void showAlert(int messageId);

        void showAlert(String message);

        void showSessionExpiredAlert();

        void reLogin();
    }

    interface Presenter {

        /**
         * Must be called before checkUser or clearUser, because those use the view without a null
         * check.
         */
        void setView(WelcomeInterface.View view);

        void onDestroy();

        void checkUser(boolean forward);

        void afterOptionalUpdateSkipped();

        void clearUser();

        void saveAccessToken(String accessToken);
    }

    interface Model {

        Single<TokenObject> getToken(String email, String password);

        void saveAccessToken(String accessToken);

        String getAccessToken();

        String getUserEmail();

        Single<OnboardingConfigObject> getConfig();

        Completable saveConfig(List<SchoolObject> schoolObjectList, List<GradeObject> gradeList);

        Single<UserConfigurations> getUserConfig();

        void saveUserConfig(UserConfigurations userConfigurations);

        UserConfigurations getLocalUserConfig();

        Completable clearUser();

        String getRefreshToken();

        Single<CreateTaskConfigurations> getCreateTaskConfig();

        void saveCreateTaskConfig(CreateTaskConfigurations createTaskConfigurations);

        Completable subscribeToPushNotifications();

        void clearLastUpdateDate();

        Completable removeAllTasks();

        Completable logUserInfo();
    }
}
