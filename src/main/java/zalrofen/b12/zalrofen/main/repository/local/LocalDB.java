/*
 * Keeps the app's tasks, profiles, schools, grades and reminders in the default Realm database and
 * exposes them as RxJava Completable and Single streams, plus a few blocking calls. Every method
 * opens the default Realm instance, runs its query or write transaction, and closes the instance
 * in a finally block. Because the instance is closed before the caller uses the data, reads hand
 * back detached copies made with copyFromRealm rather than managed objects. The class has no
 * fields, so methods share state only through the stored database. The Rx methods do their work
 * when they are subscribed to, on the subscribing thread.
 */
package zalrofen.b12.zalrofen.main.repository.local;

import zalrofen.b12.zalrofen.main.objects.local.GradeObject;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.SchoolObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LocalDB implements LocalInterface.DB {


    /**
     * Inserts each task or replaces the stored one with the same primary key, all in one
     * transaction. An exception thrown inside Completable.create reaches the subscriber as an
     * error.
     */
    @Override public Completable saveTasks(List<TaskObject> tasks){

        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                realm.executeTransaction(realm1 ->
                        realm1.copyToRealmOrUpdate(tasks)
                );
            }finally {
                realm.close();
            }
            // Completion is signalled only after the write and the close have both finished, and
            // never to a subscriber that has already disposed.
            if(!emitter.isDisposed()) emitter.onComplete();

        });


    }

    @Override public Completable saveMyProfile(ProfileObject myProfile){

        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(myProfile));

            }finally {
                realm.close();
            }
            if(!emitter.isDisposed()) emitter.onComplete();

        });


    }

    /**
     * Emits the first profile whose isMyProfile flag is true, or an error when no such profile is
     * stored.
     */
    @Override public Single<ProfileObject> getMyProfile() {
        return Single.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                ProfileObject result = realm.where(ProfileObject.class)
                        .equalTo("isMyProfile", true).findFirst();
                if(!emitter.isDisposed()) {

                    if(result != null){
                        // The copy is needed because the managed result stops being usable once
                        // the realm is closed in the finally block.
                        emitter.onSuccess(realm.copyFromRealm(result));
                    }
                    else emitter.onError(new Exception("could not find profile"));
                }

            }finally {
                realm.close();
            }

        });
    }

    @Override public Single<List<ProfileObject>> getProfiles() {
        return Single.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                // A table with no profiles gives an empty list, which is still emitted as a
                // success.
                RealmResults<ProfileObject> results = realm.where(ProfileObject.class).findAll();
                if(!emitter.isDisposed()) {

                    if(results != null){
                        emitter.onSuccess(realm.copyFromRealm(results));
                    }
                    else emitter.onError(new Exception("could not find profiles"));
                }

            }finally {
                realm.close();
            }

        });
    }

    /**
     * Emits a map holding "tasks", one page of detached tasks, and "count", the number of tasks
     * that match before paging. Only tasks that are not deleted and are active are considered.
     */
    @Override public Single<HashMap<String, Object>> getTasks(ProfileObject currentProfile,
                                                              String myUuid,
                                                              String searchText,
                                                              boolean isUpcomingTasks, int page){
        return Single.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{

                RealmQuery<TaskObject> query = realm.where(TaskObject.class);

                query.equalTo("deleted", false);

                query.equalTo("active", true);

                if(isUpcomingTasks){
                    // Upcoming means at or after the moment the query is built, sorted soonest
                    // first; otherwise tasks at or before now come most recent first.
                    query.greaterThanOrEqualTo("taskTime", new Date());
                    query.sort("taskTime", Sort.ASCENDING);

                }

                else {
                    query.lessThanOrEqualTo("taskTime", new Date());
                    query.sort("taskTime", Sort.DESCENDING);
                }


                if(searchText != null){
                    // The group keeps the three ORs together, so the match reads (name OR
                    // description OR categoryName) and is ANDed with the earlier deleted, active
                    // and time conditions.
                    query.beginGroup();
                    query.isNotNull("name").and().contains("name", searchText, Case.INSENSITIVE);
                    query.or();
                    query.isNotNull("description").and().contains("description", searchText, Case.INSENSITIVE);
                    query.or();
                    query.isNotNull("categoryName").and().contains("categoryName", searchText, Case.INSENSITIVE);
                    query.endGroup();
                }

                // the profile uuid doubles as a filter type for the task list
                String type = "";
                // A null profile leaves type empty, and then no branch below adds a filter.
                if(currentProfile != null) type = currentProfile.getUuid();

                if(type.equals("mine")){
                    // Without a uuid the "mine" view adds no filter and shows every matching
                    // task.
                    if(myUuid !=null) query.equalTo("createdById", myUuid);

                }
                else if(type.equals("approved")){
                    query.equalTo("approved", true);
                }
                else if(type.equals("pending_approval")){
                    // Both "pending_approval" and "approvals" limit the list to tasks whose
                    // approved flag is false.
                    query.equalTo("approved", false);
                }
                else if(type.equals("approvals")){
                    query.equalTo("approved", false);
                }

                RealmResults<TaskObject> results = query.findAll();

                // The total is taken before paging, so the caller can work out whether more pages
                // exist.
                int count = results.size();

                if(!emitter.isDisposed()) {

                    List<TaskObject> tasks = new ArrayList<>();

                    // page is the start offset; at most 10 tasks are returned
                    int limit = page+10;
                    int max = results.size();

                    // Example: page 20 with 25 matches gives limit 30 and max 25, so indices 20 to
                    // 24 are returned. A page at or past the end gives an empty list.
                    if(limit < max) max = limit;

                    for(int x=page; x < max;x++){
                        TaskObject taskObject = results.get(x);
                        if(taskObject != null){
                            TaskObject task = realm.copyFromRealm(taskObject);
                            // The linked profiles are read from the managed task and copied
                            // separately, so the detached task still carries them after the realm
                            // closes.
                            RealmResults<ProfileObject> profilesLink = taskObject.getProfiles();
                            if(profilesLink != null){
                                task.setLinkedProfiles(realm.copyFromRealm(profilesLink));
                            }
                            tasks.add(task);
                        }

                    }

                    HashMap<String, Object> resultMap = new HashMap<>();
                    resultMap.put("tasks", tasks);
                    resultMap.put("count", count);

                    emitter.onSuccess(resultMap);
                }

            }finally {
                realm.close();
            }

        });

    }


    /**
     * Replaces the whole school and grade tables in one transaction. Deleting first drops entries
     * missing from the new lists, and an exception rolls back both tables.
     */
    @Override public Completable saveConfig(List<SchoolObject> schools, List<GradeObject> grades){

        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                realm.executeTransaction(realm1 -> {

                    realm1.delete(SchoolObject.class);

                    realm1.copyToRealmOrUpdate(schools);

                    realm1.delete(GradeObject.class);

                    realm1.copyToRealmOrUpdate(grades);
                });

            }finally {
                realm.close();
            }
            if(!emitter.isDisposed()) emitter.onComplete();

        });


    }



    @Override public Single<List<SchoolObject>> getSchools(){
        return Single.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                RealmResults<SchoolObject> result = realm.where(SchoolObject.class).findAll();
                if(!emitter.isDisposed()) {

                    if(result != null){
                        emitter.onSuccess(realm.copyFromRealm(result));
                    }
                    else emitter.onError(new Exception("could not find schools"));
                }

            }finally {
                realm.close();
            }

        });
    }


    @Override public Single<List<GradeObject>> getGrades(){
        return Single.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                RealmResults<GradeObject> result = realm.where(GradeObject.class).findAll();
                if(!emitter.isDisposed()) {

                    if(result != null){
                        emitter.onSuccess(realm.copyFromRealm(result));
                    }
                    else emitter.onError(new Exception("could not find grades"));
                }

            }finally {
                realm.close();
            }

        });
    }

    /**
     * Runs on the caller's thread and returns only reminders dated now or later.
     */
    @Override public List<ReminderObject> getCachedReminders(){
        Realm realm = Realm.getDefaultInstance();

        try{
            RealmResults<ReminderObject> result = realm.where(ReminderObject.class).greaterThanOrEqualTo("date",new Date()).findAll();


            if(result == null) return null;
            return realm.copyFromRealm(result);

        }finally {
            realm.close();
        }
    }


    @Override public Completable cacheReminder(ReminderObject reminder){
        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(reminder));

            }finally {
                realm.close();
            }
            if(!emitter.isDisposed()) emitter.onComplete();

        });

    }

    /**
     * Deletes the first reminder stored for the task id, or emits an error when none exists.
     */
    @Override public Completable removeReminder(String taskId){

        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                ReminderObject reminder =  realm.where(ReminderObject.class).equalTo("taskId",taskId).findFirst();

                if(reminder != null){
                    realm.executeTransaction(realm1 -> {
                        // The reminder was found through the same realm instance, so it can be
                        // deleted inside that instance's transaction.
                        reminder.deleteFromRealm();
                        if(!emitter.isDisposed()) emitter.onComplete();
                    });

                }
                else{
                    if(!emitter.isDisposed()) emitter.onError(new Exception("could not find reminder"));
                }

            }finally {
                realm.close();
            }

        });

    }


    /**
     * Runs on the caller's thread and returns a detached copy, or null when no task has this id.
     */
    @Override public TaskObject getTaskById(String taskId){
        Realm realm = Realm.getDefaultInstance();

        try{
            TaskObject result = realm.where(TaskObject.class).equalTo("taskId",taskId).findFirst();

            if(result != null) return realm.copyFromRealm(result);

        }finally {
            realm.close();
        }

        return null;
    }

    @Override public Completable markRead(String taskId){

        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                TaskObject task =  realm.where(TaskObject.class).equalTo("taskId",taskId).findFirst();

                if(task != null){
                    realm.executeTransaction(realm1 -> {
                        // The flag is set on the managed object inside the transaction; writing a
                        // managed object outside a transaction is not allowed by Realm.
                        task.setMarkRead(true);
                        realm1.copyToRealmOrUpdate(task);
                        if(!emitter.isDisposed()) emitter.onComplete();
                    });

                }
                else{
                    if(!emitter.isDisposed()) emitter.onError(new Exception("could not mark read"));
                }

            }finally {
                realm.close();
            }

        });

    }


    /**
     * Runs on the caller's thread and returns a detached copy, or null when no profile has this
     * uuid.
     */
    @Override public ProfileObject getProfileById(String uuid){
        Realm realm = Realm.getDefaultInstance();

        try{

            ProfileObject result = realm.where(ProfileObject.class).equalTo("uuid",uuid).findFirst();


            if(result == null) return null;
            return realm.copyFromRealm(result);

        }finally {
            realm.close();
        }
    }


    @Override public Completable deleteRemovedTasks(List<String> taskIds){
        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                realm.executeTransaction(realm1 -> {

                    // Ids with no stored task are skipped, and an empty list simply completes. All
                    // deletions commit together.
                    for(String id : taskIds){

                        TaskObject task = realm.where(TaskObject.class).equalTo("taskId",id).findFirst();

                        if(task != null){
                            task.deleteFromRealm();

                        }

                    }

                    if(!emitter.isDisposed()) emitter.onComplete();

                });

            }finally {
                realm.close();
            }


        });

    }

    /**
     * Removes profiles, tasks and reminders, but leaves schools and grades in place.
     */
    @Override public Completable clearUser(){
        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                realm.executeTransaction(realm1 -> {

                    realm1.delete(ProfileObject.class);
                    realm1.delete(TaskObject.class);
                    realm1.delete(ReminderObject.class);
                });

            }finally {
                realm.close();
            }
            if(!emitter.isDisposed()) emitter.onComplete();

        });

    }

    /**
     * Runs synchronously. The task is stored by appending it to the profile whose uuid equals
     * profileUuid. When that profile is not stored, nothing is saved.
     */
    @Override public void saveTask(TaskObject task, String profileUuid){
        // The profile is copied out, the task is appended to the copy's list, and the copy is
        // written back. The profile is saved together with its new task list.
        Realm realm = Realm.getDefaultInstance();

        try{

            ProfileObject result = realm.where(ProfileObject.class).equalTo("uuid", profileUuid).findFirst();


            if(result != null){

                ProfileObject profileCopy = realm.copyFromRealm(result);
                if(profileCopy != null){

                    profileCopy.getTasks().add(task);

                    realm.executeTransaction(realm1 -> {
                        ProfileObject result1 = realm1.where(ProfileObject.class).equalTo("uuid", profileUuid).findFirst();
                        // The stored profile is removed before its copy, task included, is written
                        // back.
                        if(result1 != null) result1.deleteFromRealm();
                        realm1.copyToRealmOrUpdate(profileCopy);
                    });
                }
            }

        }finally {
            realm.close();
        }
    }


    @Override public Completable approveTask(TaskObject task){
        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                // The caller's task is used only for its id; the stored task is the one that gets
                // updated.
                TaskObject storedTask =  realm.where(TaskObject.class).equalTo("taskId", task.getTaskId()).findFirst();

                if(storedTask != null){
                    realm.executeTransaction(realm1 -> {
                        storedTask.setApproved(true);
                        realm1.copyToRealmOrUpdate(storedTask);
                        if(!emitter.isDisposed()) emitter.onComplete();
                    });

                }
                else{
                    if(!emitter.isDisposed()) emitter.onError(new Exception("could not mark read"));
                }

            }finally {
                realm.close();
            }

        });

    }

    /**
     * An empty table still completes normally.
     */
    @Override public Completable clearAllTasks(){
        return Completable.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            try{
                realm.executeTransaction(realm1 -> {
                    RealmResults<TaskObject> tasks = realm.where(TaskObject.class).findAll();

                    for(TaskObject task : tasks) task.deleteFromRealm();

                    if(!emitter.isDisposed()) emitter.onComplete();
                });

            }finally {
                realm.close();
            }
        });

    }


    @Override public Completable removeExpiredTasks(){

        return Completable.create(emitter -> {
            Realm realm = Realm.getDefaultInstance();

            Date currentDate = new Date();

            // 30 days in milliseconds
            Long thirtyDays = 2592000000L;
            // Example: if now is day 40, the cutoff is day 10, and every task whose taskTime is on
            // or before day 10 is removed.
            Date oldDate = new Date(currentDate.getTime() - thirtyDays);

            // The results are live, and they are iterated and deleted inside the transaction
            // below.
            RealmResults<TaskObject> expiredTasks = realm.where(TaskObject.class)
                    .lessThanOrEqualTo("taskTime", oldDate).findAll();

            try{
                realm.executeTransaction(realm1 -> {

                    for(TaskObject task : expiredTasks) task.deleteFromRealm();

                    if(!emitter.isDisposed()) emitter.onComplete();


                });

            }finally {
                realm.close();
            }

        });

    }

}
