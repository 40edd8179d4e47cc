/*
 * Model for creating tasks. It reads configuration and the access token from preferences, sends
 * authorized requests through the API service, and clears the user from both preferences and the
 * database.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.model;

import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskInterface;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.MessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.RequestMessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.repository.api.ApiHelper;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Owns no state beyond the three collaborators passed in, so every call reads current values from
 * preferences.
 */
public class CreateTaskModel implements CreateTaskInterface.Model {

    private ApiService apiService;
    private LocalInterface.Preferences preferences;
    private LocalInterface.DB db;

    public CreateTaskModel (ApiService apiService, LocalInterface.Preferences preferences,
                             LocalInterface.DB db) {
        this.apiService = apiService;
        this.preferences = preferences;
        this.db = db;
    }

    @Override
    public CreateTaskConfigurations getConfig() {
        return preferences.getCreateTaskConfig();
    }

    /**
     * The authorization header is rebuilt from the stored token on every call, so a token saved
     * after construction is used by the next request.
     */
    @Override
    public Completable createTask(TaskObject taskObject) {
        String authorization = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.createTask(authorization, taskObject);
    }

    /**
     * The preferences are cleared as soon as this method runs, before anyone subscribes. Only the
     * database clearing is deferred into the returned Completable.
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

    /**
     * Uses the same per-call header as createTask.
     */
    @Override
    public Single<MessageCountObject> requestMessageCount(RequestMessageCountObject messageCountRequest) {
        String authorization = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.requestMessageCount(authorization, messageCountRequest);
    }
}
