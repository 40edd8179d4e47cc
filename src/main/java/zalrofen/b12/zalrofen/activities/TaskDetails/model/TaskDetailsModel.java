/*
 * Implements the task details model by forwarding local reads and writes to the database interface
 * and server calls to the API service. Each server call first turns the stored access token into
 * an authorization header, so a cleared or expired token shows up only as a failed request.
 * Methods returning Completable or Single do nothing until subscribed. getTaskById,
 * getProfileById, getSavedTaskById and saveTask instead return plain values or nothing and call
 * the database as soon as they are invoked.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.model;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsInterface;
import zalrofen.b12.zalrofen.main.objects.api.MarkReadObject;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.repository.api.ApiHelper;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailsModel implements TaskDetailsInterface.Model {

    private Context context;
    private ApiService apiService;
    private LocalInterface.Preferences preferences;
    private LocalInterface.DB db;

    public TaskDetailsModel(Context context, ApiService apiService, LocalInterface.Preferences preferences, LocalInterface.DB db) {
        this.context = context;
        this.apiService = apiService;
        this.preferences = preferences;
        this.db = db;
    }

    @Override
    public TaskObject getTaskById(String taskId) {
        return db.getTaskById(taskId);
    }

    @Override
    public Single<ProfileObject> getMyProfile() {
        return db.getMyProfile();
    }

    @Override
    public Completable markRead(List<TaskObject> taskObjectList, String profileUuid) {
        // Builds one request entry per task, each marked true with the caller's profile id and
        // that task's receiver ids; an empty list sends an empty request body.
        List<MarkReadObject> markReadObjectList = new ArrayList<>();
        for (TaskObject taskObject : taskObjectList) {
            markReadObjectList.add(new MarkReadObject(taskObject.getTaskId(), true, profileUuid, taskObject.getReceiverIds()));
        }
        String token = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.markRead(token, markReadObjectList);
    }

    @Override
    public Completable markReadLocally(String taskId) {
        return db.markRead(taskId);
    }

    @Override
    public ProfileObject getProfileById(String profileId) {
        return db.getProfileById(profileId);
    }

    @Override
    public Completable cacheReminder(ReminderObject reminderObject) {
        return db.cacheReminder(reminderObject);
    }

    @Override
    public Completable deleteTask(String taskId) {
        // Wraps the single id in a list because the database deletion takes a batch of ids.
        List<String> taskIdList = new ArrayList<>();
        taskIdList.add(taskId);
        return db.deleteRemovedTasks(taskIdList);
    }

    @Override
    public Completable clearUser() {
        // Preferences are cleared as soon as this method is called, before the returned
        // Completable is subscribed, while the database wipe runs only on subscription.
        preferences.clearUser(false);
        return db.clearUser();
    }

    @Override
    public Single<TaskObject> getTaskFromServer(String taskId, String receiverId) {
        String token = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        return apiService.getTaskById(token, taskId, receiverId);
    }

    @Override
    public void saveTask(TaskObject taskObject, String receiverId) {
        db.saveTask(taskObject, receiverId);
    }

    @Override
    public TaskObject getSavedTaskById(String taskId) {
        return db.getTaskById(taskId);
    }

    @Override
    public Completable approveTask(TaskObject task) {
        String token = ApiHelper.getAuthorizationHeader(preferences.getAccessToken());
        // Only the task id is sent; nothing else on the task object is read here.
        return apiService.approveTask(token, task.getTaskId());
    }

    @Override
    public Completable approveTaskLocally(TaskObject taskObject) {
        return db.approveTask(taskObject);
    }

}
