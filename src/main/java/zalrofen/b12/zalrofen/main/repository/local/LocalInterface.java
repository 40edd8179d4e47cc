/*
 * Declares the two local storage contracts. DB covers Realm-backed domain data and returns mostly
 * Rx streams. Preferences covers small key-value session data such as tokens, email, dates and
 * configuration objects.
 */
package zalrofen.b12.zalrofen.main.repository.local;

import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.GradeObject;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.SchoolObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface LocalInterface {

    interface DB {

        Completable saveTasks(List<TaskObject> tasks);

        Completable saveMyProfile(ProfileObject myProfile);

        Single<ProfileObject> getMyProfile();

        Single<List<ProfileObject>> getProfiles();

        /**
         * page is a start offset into the matching tasks. The map holds the paged list under
         * "tasks" and the total match count under "count".
         */
        Single<HashMap<String, Object>> getTasks(ProfileObject currentProfile, String myUuid, String searchText, boolean isUpcomingTasks, int page);

        Completable saveConfig(List<SchoolObject> schools, List<GradeObject> grades);

        Single<List<SchoolObject>> getSchools();

        Single<List<GradeObject>> getGrades();

        /**
         * These plain-return methods run on the caller's thread instead of being deferred until
         * subscription.
         */
        List<ReminderObject> getCachedReminders();

        Completable cacheReminder(ReminderObject reminder);

        Completable removeReminder(String taskId);

        TaskObject getTaskById(String taskId);

        Completable markRead(String taskId);

        ProfileObject getProfileById(String uuid);

        Completable deleteRemovedTasks(List<String> taskIds);

        Completable clearUser();

        /**
         * Returns nothing, so callers cannot tell whether a matching profile existed and the task
         * was saved.
         */
        void saveTask(TaskObject task, String profileUuid);

        Completable approveTask(TaskObject task);

        Completable clearAllTasks();

        Completable removeExpiredTasks();
    }

    /**
     * Getters return null when a value has never been saved.
     */
    interface Preferences {
        void saveUserEmail(String userEmail);
        String getUserEmail();

        void saveAccessToken(String accessToken);
        String getAccessToken();

        Date getLastUpdateDate();
        void saveLastUpdateDate(Date lastUpdateDate);

        void saveUserConfig(UserConfigurations userConfig);
        UserConfigurations getUserConfig();

        /**
         * The refresh token is removed only when the flag is true; every other session value is
         * removed either way.
         */
        void clearUser(boolean deleteRefreshToken);
        void clearLastUpdateDate();

        void saveRefreshToken(String refreshToken);
        String getRefreshToken();

        void saveCreateTaskConfig(CreateTaskConfigurations createTaskConfigurations);

        CreateTaskConfigurations getCreateTaskConfig();

    }

}
