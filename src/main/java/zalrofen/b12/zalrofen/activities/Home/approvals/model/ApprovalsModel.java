/*
 * Implements the approvals model by delegating to three stores: the remote API for the task list,
 * the preferences for the token, last update date and user configuration, and the local database
 * for cached tasks. Its own logic is building the authorization header and splitting clearUser
 * across preferences and database.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals.model;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsInterface;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.repository.api.ApiHelper;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ApprovalsModel implements ApprovalsInterface.Model {
    private Context context;
    private ApiService apiService;
    private LocalInterface.Preferences preferences;
    private LocalInterface.DB db;

    public ApprovalsModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db) {
        this.context = context;
        this.apiService = apiService;
        this.preferences = preferences;
        this.db = db;
    }

    /**
     * The token is read and the header is built when this method is called, not when the returned
     * Single is subscribed, so a token changed in between is not seen.
     */
    @Override
    public Single<List<TaskObject>> getTasksFromServer() {
        String authorization = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.getMessagesForApproval(authorization);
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
    public Single<HashMap<String, Object>> getTasks(String searchText, boolean isUpcoming, int skip) {
        // The first two filters are always null here. Only the search text, the tab and the offset
        // narrow the query.
        return db.getTasks(null, null, searchText, isUpcoming, skip);
    }


    /**
     * Preferences are cleared at once on the calling thread, and only the database part is
     * deferred to the returned Completable, running when that is subscribed.
     */
    @Override
    public Completable clearUser() {
        preferences.clearUser(false);
        return db.clearUser();
    }

    @Override
    public UserConfigurations getUserConfig() {

        return preferences.getUserConfig();
    }


}
