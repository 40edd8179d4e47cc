/*
 * Keeps session values in one private SharedPreferences file. Plain strings are stored directly,
 * while dates and configuration objects are stored as Gson JSON strings and parsed again when
 * read. Every getter returns null when its key is absent. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background. The editor field is replaced on
 * each write, so no edit is carried over from one call to the next.
 */
package zalrofen.b12.zalrofen.main.repository.local;

import android.content.Context;
import android.content.SharedPreferences;

import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import com.google.gson.Gson;

import java.util.Date;

public class LocalPreferences implements LocalInterface.Preferences{


    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * These key strings are what is stored on the device; changing one makes values saved under
     * the old key unreachable.
     */
    private static final String USER_EMAIL = "user_number";
    private static final String USER_PASSWORD = "user_password";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String LAST_UPDATE_DATE = "last_update_date_7";
    private static final String USER_CONFIG = "user_config";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CREATE_TASK_CONFIG = "create_task_config";


    public LocalPreferences(Context context) {
        prefs = context.getSharedPreferences("b12_user_pref", Context.MODE_PRIVATE);
    }

    /**
     * The email is kept under the USER_EMAIL key. getUserEmail and clearUser use the same key, so
     * all three must change together.
     */
    @Override public void saveUserEmail(String userEmail) {
        editor = prefs.edit();
        editor.putString(USER_EMAIL, userEmail);
        editor.apply();
    }

    @Override public String getUserEmail() {
        return prefs.getString(USER_EMAIL, null);
    }



    @Override public void saveAccessToken(String accessToken){
        // A null token removes the key, so getAccessToken returns null afterwards.
        editor = prefs.edit();

        editor.putString(ACCESS_TOKEN, accessToken);

        editor.apply();
    }

    @Override public String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN, null);
    }


    /**
     * Returns null when no date has been saved or after clearLastUpdateDate.
     */
    @Override public Date getLastUpdateDate() {
        String result = prefs.getString(LAST_UPDATE_DATE, null);
        if(result != null){
            Gson gson = new Gson();
            return gson.fromJson(result, Date.class);
        }
        return null;
    }

    @Override public void saveLastUpdateDate(Date lastUpdateDate) {
        // A null date is ignored and the previous date stays; clearLastUpdateDate is the way to
        // remove it.
        if(lastUpdateDate != null){

            Gson gson = new Gson();
            String jsonString = gson.toJson(lastUpdateDate);
            if(jsonString != null){
                editor = prefs.edit();
                editor.putString(LAST_UPDATE_DATE, jsonString);
                editor.apply();
            }

        }

    }


    @Override public void saveUserConfig(UserConfigurations userConfig) {
        // A null config is ignored and the stored one is kept.
        if(userConfig != null){

            Gson gson = new Gson();
            String jsonString = gson.toJson(userConfig);
            editor = prefs.edit();
            editor.putString(USER_CONFIG, jsonString);
            editor.apply();
        }
    }

    @Override public UserConfigurations getUserConfig() {
        String result = prefs.getString(USER_CONFIG, null);
        if(result != null){

            Gson gson = new Gson();
            return gson.fromJson(result, UserConfigurations.class);
        }
        return null;
    }

    @Override public void clearUser(boolean deleteRefreshToken) {
        // All removals go through one editor and take effect together with the single apply.
        editor = prefs.edit();

        editor.remove(USER_EMAIL);
        editor.remove(USER_PASSWORD);
        editor.remove(ACCESS_TOKEN);
        editor.remove(LAST_UPDATE_DATE);
        editor.remove(USER_CONFIG);
        editor.remove(CREATE_TASK_CONFIG);
        if(deleteRefreshToken){ editor.remove(REFRESH_TOKEN); }



        editor.apply();
    }



    @Override public void clearLastUpdateDate(){

        editor = prefs.edit();
        editor.remove(LAST_UPDATE_DATE);
        editor.apply();

    }

    @Override public void saveRefreshToken(String refreshToken){
        // A null token removes the key, so getRefreshToken returns null afterwards.
        editor = prefs.edit();

        editor.putString(REFRESH_TOKEN, refreshToken);

        editor.apply();
    }

    @Override public String getRefreshToken() {
        return prefs.getString(REFRESH_TOKEN, null);
    }


    @Override public void saveCreateTaskConfig(CreateTaskConfigurations createTaskConfigurations) {
        // A null config is ignored and the stored one is kept.
        if(createTaskConfigurations != null){

            Gson gson = new Gson();
            String jsonString = gson.toJson(createTaskConfigurations);
            editor = prefs.edit();
            editor.putString(CREATE_TASK_CONFIG, jsonString);
            editor.apply();
        }
    }

    @Override public CreateTaskConfigurations getCreateTaskConfig() {
        String result = prefs.getString(CREATE_TASK_CONFIG, null);
        if(result != null){

            Gson gson = new Gson();
            return gson.fromJson(result, CreateTaskConfigurations.class);
        }
        return null;
    }


}
