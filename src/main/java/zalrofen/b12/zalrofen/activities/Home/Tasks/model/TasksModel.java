/*
 * Implements the tasks Model by delegating to three sources. The REST service supplies remote
 * tasks; preferences hold the access token, user configuration and last update date; the local
 * database holds stored tasks. Most methods pass straight through. getTasks adds a lookup of the
 * account's uuid for the "mine" profile, and clearUser touches both stores.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks.model;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksInterface;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.repository.api.ApiHelper;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TasksModel implements TasksInterface.Model {
    private Context context;
    private ApiService apiService;
    private LocalInterface.Preferences preferences;
    private LocalInterface.DB db;

    public TasksModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db){
        this.context = context;
        this.apiService = apiService;
        this.preferences = preferences;
        this.db = db;
    }

    @Override
    public Single<List<TaskObject>> getTasksFromServer(String lastUpdate) {
        // The header and device id are computed when this method is called, so the returned Single
        // carries the token that was stored at that moment.
        String authorizationHeader = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.getAllTasks(authorizationHeader, DeviceUtils.getDeviceId(context), lastUpdate);
    }

    @Override
    public Date getLastUpdateDate() {
        return preferences.getLastUpdateDate();
    }

    @Override
    public Completable saveTasksLocally(List<TaskObject> tasks) {
        return db.saveTasks(tasks);
    }

    @Override
    public void saveLastUpdateDate(Date date) {
        preferences.saveLastUpdateDate(date);
    }

    @Override
    public Single<HashMap<String, Object>> getTasks(ProfileObject selectedProfile, String searchText, boolean isUpcoming, int from) {
        // Stays null unless the "mine" profile is selected and the stored configuration has an
        // account; for example, selecting "mine" with no saved configuration still queries the
        // database, with a null uuid.
        String myUuid = null;

        if (selectedProfile != null && selectedProfile.getUuid().equals("mine")){
            UserConfigurations userConfig = getUserConfig();
            if (userConfig != null){
                ProfileObject profile = userConfig.getAccount();
                if (profile != null){
                    myUuid = profile.getUuid();
                }
            }
        }
        return db.getTasks(selectedProfile, myUuid, searchText, isUpcoming, from);
    }

    @Override
    public Completable clearUser() {
        // Preferences are cleared as soon as clearUser is called, before the caller subscribes to
        // the returned database Completable.
        preferences.clearUser(false);
        return db.clearUser();
    }

    @Override
    public Completable deleteRemovedTasks(List<String> deletedIds) {
        return db.deleteRemovedTasks(deletedIds);
    }

    @Override
    public UserConfigurations getUserConfig() {
        return preferences.getUserConfig();
    }

    @Override
    public Completable removeExpiredTasks() {
        return db.removeExpiredTasks();
    }
}
