/*
 * Defines the contract between the parts of the settings screen. The View exposes progress,
 * per-field setters, alerts and a re-login hook. The Presenter receives the view through setView,
 * loads data with getData, takes field edits along with save, add-child and clear-user requests,
 * and hears about teardown through onDestroy. The Model returns profile, account and server
 * operations as RxJava Single and Completable values, and offers direct reads of the user number
 * and user configuration.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings;

import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;

public interface SettingsInterface {
    interface View {
        void showProgressBar();
        void hideProgressBar();
        void setListeners();
        void showNextView(boolean openFirstOne);
        void reset();
        void setFirstName(String firstName);
        void setMiddleName(String middleName);
        void setLastName(String lastName);
        void setNationality(String nationality);
        void setNationalityIsUserAction();
        void setEmail(String email);
        void setGender(boolean genderAsBool);
        void setGenderIsUserAction();
        void setDateOfBirth(Date dateOfBirth);
        void setUserNumber(String userNumber);
        void disableEmail();
        void showAlert(int text);
        void showSessionExpiredAlert();
        void reLogin();
    }

    interface Presenter {
        void setView(View view);

        void getData();

        void setFirstName(String firstName);

        void setMiddleName(String middleName);

        void setLastName(String lastName);

        void setNationality(String nationality);

        void setEmail(String email);

        void setGender(boolean gendermaleAsBool);

        void setDateOfBirth(Date dateOfBirth);

        void saveInfo(String firstName, String middleName, String lastName, String email, boolean gendermaleAsBool, String nationality, Date dateOfBirth);

        void addChild(ProfileObject profileObject, boolean withCode);

        void clearUser();

        void onDestroy();
    }

    interface Model {
        /**
         * The withCode flag picks the request kind. As SettingsModel shows, true sends the
         * profile's code and false sends the whole profile as a feedback request.
         */
        Completable addChild(ProfileObject profileObject, boolean withCode);

        Completable clearUser();

        String getUserNumber();

        Single<ProfileObject> getMyProfile();

        Completable saveMyProfileOnServer(ProfileObject profileObject);

        Completable saveMyProfileLocally(ProfileObject profileObject);

        UserConfigurations getUserConfig();

        Completable logoutFromServer();
    }
}
