/*
 * Implements the welcome model by forwarding each call to one of three collaborators: the
 * ApiService for remote requests, Preferences for tokens and cached settings, and the database for
 * schools, grades, tasks and the user's profile. Authenticated requests build their authorization
 * header from the access token stored at the moment the method is called. A token saved later is
 * therefore not seen by a Single or Completable already obtained. Device details for logging come
 * from DeviceUtils and the held Context.
 */
package zalrofen.b12.zalrofen.activities.Welcome.model;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Welcome.WelcomeInterface;
import zalrofen.b12.zalrofen.main.objects.api.OnboardingConfigObject;
import zalrofen.b12.zalrofen.main.objects.api.TokenObject;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.GradeObject;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.SchoolObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.repository.api.ApiHelper;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class WelcomeModel implements WelcomeInterface.Model {

    private Context context;
    private ApiService apiService;
    private LocalInterface.Preferences preferences;
    private LocalInterface.DB db;

    public WelcomeModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db){
        this.context = context;
        this.apiService = apiService;
        this.preferences = preferences;
        this.db = db;
    }

    @Override
    public String getUserEmail(){
        return preferences.getUserEmail();
    }

    @Override
    public Single<TokenObject> getToken(String email, String password) {
        // The returned token is not stored here; callers save it through saveAccessToken.
        return apiService.getToken(email, password, ApiHelper.getTokenGrantType());
    }

    @Override
    public void saveAccessToken(String accessToken){
        preferences.saveAccessToken(accessToken);
    }

    @Override
    public String getAccessToken(){
        return preferences.getAccessToken();
    }

    @Override
    public Single<OnboardingConfigObject> getConfig(){
        return apiService.getConfig();
    }

    @Override
    public Completable saveConfig(List<SchoolObject> schoolObjectList, List<GradeObject> gradeList){
        return db.saveConfig(schoolObjectList, gradeList);
    }

    @Override
    public Single<UserConfigurations> getUserConfig() {
        // The header string is fixed at this call, not at subscription, so re-subscribing to this
        // same Single sends the same header; call the method again after a token change.
        String authToken = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.getUserConfig(authToken);
    }

    @Override
    public void saveUserConfig(UserConfigurations userConfigurations){
        // The configuration goes to preferences first, so it is stored even when it carries no
        // account.
        preferences.saveUserConfig(userConfigurations);
        // The account is kept as my profile, which the task details read to report a task read.
        ProfileObject account = userConfigurations.getAccount();
        // A configuration without an account leaves the stored profile untouched.
        if (account != null) {
            account.setMyProfile(true);
            // The profile write is started here and not returned, so this method returns before it
            // finishes and its outcome does not reach the caller.
            db.saveMyProfile(account).subscribe();
        }
    }

    @Override
    public UserConfigurations getLocalUserConfig() {
        return preferences.getUserConfig();
    }

    @Override
    public Completable clearUser() {
        // Preferences are cleared as soon as this method runs, while the database is cleared only
        // when the returned Completable is subscribed.
        preferences.clearUser(false);
        return db.clearUser();
    }

    @Override
    public String getRefreshToken() {
        return preferences.getRefreshToken();
    }

    @Override
    public Single<CreateTaskConfigurations> getCreateTaskConfig() {
        String authToken = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.getCreateTaskConfig(authToken);
    }

    @Override
    public void saveCreateTaskConfig(CreateTaskConfigurations createTaskConfigurations) {
        preferences.saveCreateTaskConfig(createTaskConfigurations);
    }

    @Override
    public Completable subscribeToPushNotifications() {
        String authToken = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        // Registers the push user id from DeviceUtils under the current access token.
        return apiService.subscribeToPushNotifications(authToken, DeviceUtils.getPushUserId());
    }

    @Override
    public void clearLastUpdateDate(){
        preferences.clearLastUpdateDate();
    }

    @Override
    public Completable removeAllTasks(){
        return db.clearAllTasks();
    }

    @Override
    public Completable logUserInfo() {
        String authToken = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.logUserInfo(authToken, DeviceUtils.getDeviceId(context), DeviceUtils.getPushUserId(), DeviceUtils.getPushToken(), DeviceUtils.getAppVersion(context), DeviceUtils.getOsType(), DeviceUtils.getOsVersion(), DeviceUtils.getDeviceModel(context), DeviceUtils.getDeviceModel(context), DeviceUtils.isNotificationEnabled(context), false, false, DeviceUtils.getAppLanguage());
    }
}
