/*
 * Backs the settings screen with three sources. The local database reads, saves and clears the
 * profile. The preferences supply the access token and user configuration and hold the stored user
 * data. ApiService makes the server calls. Every server call first turns the stored access token
 * into an authorization header through ApiHelper, reading the token when the method runs. Results
 * come back as RxJava Completable or Single values from those sources.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings.model;

import android.app.NotificationManager;
import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsInterface;
import zalrofen.b12.zalrofen.main.objects.api.CreateGuardianRequestObject;
import zalrofen.b12.zalrofen.main.objects.api.FeedbackRequestObject;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.repository.api.ApiHelper;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.DateUtils;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class SettingsModel implements SettingsInterface.Model {

    private ApiService apiService;
    private Context context;
    private LocalInterface.DB db;
    private LocalInterface.Preferences preferences;

    public SettingsModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db) {
        this.context = context;
        this.apiService = apiService;
        this.preferences = preferences;
        this.db = db;
    }

    @Override
    public Single<ProfileObject> getMyProfile() {
        return db.getMyProfile();
    }

    @Override
    public Completable saveMyProfileLocally(ProfileObject profileObject) {
        return db.saveMyProfile(profileObject);
    }

    @Override
    public Completable saveMyProfileOnServer(ProfileObject profileObject) {
        // The token is read when this method runs, not when the returned Completable is
        // subscribed, so a token changed in between is not picked up.
        String accessToken = preferences.getAccessToken();
        String authorizationKey = ApiHelper.getAuthorizationHeader(accessToken);

        // Profile fields go out as separate arguments in this order: first, second and family
        // name, email, gender, date string and nationality. DateUtils converts the date to a
        // string first.
        return apiService.saveMyProfile(authorizationKey,
                profileObject.getUuid(),
                profileObject.getFirstName(),
                profileObject.getSecondName(),
                profileObject.getFamilyName(),
                profileObject.getEmail(),
                profileObject.getGender(),
                DateUtils.getStringFromDate(profileObject.getDateOfBirth()),
                profileObject.getNationality());
    }

    @Override
    public UserConfigurations getUserConfig() {
        return preferences.getUserConfig();
    }

    @Override
    public Completable addChild(ProfileObject profileObject, boolean withCode) {
        if (withCode) {
            String accessToken = preferences.getAccessToken();
            String authorizationKey = ApiHelper.getAuthorizationHeader(accessToken);
            String deviceId = DeviceUtils.getDeviceId(context);

            // The request takes a list of codes, so the profile's single code is wrapped in a
            // one-element list.
            List<String> codes = new ArrayList<>();
            codes.add(profileObject.getCode());

            CreateGuardianRequestObject createGuardianRequestObject = new CreateGuardianRequestObject();
            createGuardianRequestObject.setCodes(codes);
            createGuardianRequestObject.setDeviceId(deviceId);

            return apiService.addChildWithCode(authorizationKey, createGuardianRequestObject);
        } else {
            String accessToken = preferences.getAccessToken();
            String authorizationKey = ApiHelper.getAuthorizationHeader(accessToken);

            // The organization id is set only when a school is attached, so a null school leaves
            // it unset instead of throwing.
            FeedbackRequestObject feedbackRequestObject = new FeedbackRequestObject();
            feedbackRequestObject.setChildRequest(profileObject);
            if (profileObject.getSchool() != null) {
                feedbackRequestObject.setReferenceOrganizationId(profileObject.getSchool().getId());
            }
            feedbackRequestObject.setFeedbackType(0);

            return apiService.sendFeedback(authorizationKey, feedbackRequestObject);
        }
    }

    @Override
    public Completable clearUser() {
        // Cancelling notifications and resetting preferences both happen as soon as clearUser is
        // called, and only the database clear is left to the returned Completable. If
        // getSystemService yields null, cancelling is skipped.
        NotificationManager nMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancelAll();
        }

        preferences.clearUser(true);

        return db.clearUser();
    }

    @Override
    public Completable logoutFromServer() {
        String accessToken = preferences.getAccessToken();
        String authorizationKey = ApiHelper.getAuthorizationHeader(accessToken);
        // The push user id from DeviceUtils is sent with the token header to the unsubscribe call.
        String pushUserId = DeviceUtils.getPushUserId();

        return apiService.unsubscribeToPushNotifications(authorizationKey, pushUserId);
    }

    @Override
    public String getUserNumber() {
        return "";
    }

}
