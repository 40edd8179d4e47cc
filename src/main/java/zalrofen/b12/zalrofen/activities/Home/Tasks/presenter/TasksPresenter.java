/*
 * Drives the tasks screen: it loads the user's permissions and profile into the view, shows the
 * locally stored first page, then refreshes from the server. A refresh is a chain of callbacks:
 * fetch tasks using the stored last update date, save them, record the fetch start time, delete
 * tasks the server marks deleted or inactive, reload the first page and purge expired tasks. All
 * asynchronous work runs on the IO scheduler and reports back on the main thread. It is held in
 * one CompositeDisposable that onDestroy disposes. setView must be called before getData,
 * getCachedTasks or clearUser, which use the view without a null check.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks.presenter;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksInterface;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.utils.Constants;
import zalrofen.b12.zalrofen.main.utils.DateUtils;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;

public class TasksPresenter implements TasksInterface.Presenter {
    private Context context;
    private TasksInterface.View view;
    private BaseSchedulerProvider schedulerProvider;
    /**
     * Once onDestroy has disposed it, any later add disposes the new subscription at once, so
     * callbacks stop reaching the view.
     */
    private CompositeDisposable disposables;
    private TasksInterface.Model model;
    /**
     * Both flags stay false until updateMyProfile reads a non-null user configuration.
     */
    boolean canApproveTasks = false;
    boolean canViewOthersMessages = false;


    public TasksPresenter(Context context, BaseSchedulerProvider baseSchedulerProvider, TasksInterface.Model model){
        this.context = context;
        this.schedulerProvider = baseSchedulerProvider;
        disposables = new CompositeDisposable();
        this.model = model;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    @Override
    public void setView(TasksInterface.View view) {
        this.view = view;
    }

    /**
     * Returns null without touching the view when no user configuration is stored; otherwise it
     * returns what the view's updateProfiles gives back, not the account read here.
     */
    private ProfileObject updateMyProfile(){
        ProfileObject firstProfile = null;

        UserConfigurations userConfig = model.getUserConfig();
        if (userConfig != null){
            firstProfile = userConfig.getAccount();
            if (firstProfile != null && firstProfile.getFirstName() != null){
                view.updateWelcome(firstProfile.getFirstName());
            }
            this.canApproveTasks = userConfig.isCanApprovePermission();
            this.canViewOthersMessages = userConfig.isCanViewOthersMessagesPermission();
            // With both approve and view-others permissions the call is updateProfiles(true,
            // false, false, true); with only approve it is (false, true, true, false), so the
            // approved and pending flags are true unless both permissions hold.
            boolean canApproveAndViewOthers = canApproveTasks && canViewOthersMessages;
            firstProfile = view.updateProfiles(canViewOthersMessages, !canApproveAndViewOthers, !canApproveAndViewOthers, canApproveAndViewOthers);
        }
        return firstProfile;
    }

    @Override
    public void getCachedTasks(ProfileObject selectedProfile, String searchText, boolean isUpcoming, int from) {
        view.setIsLoading();
        disposables.add(model.getTasks(selectedProfile,searchText, isUpcoming, from).subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(new DisposableSingleObserver<HashMap<String, Object>>() {
                            @Override
                            public void onSuccess(HashMap<String, Object> result) {
                                if (view != null){

                                    // Expects a List under "tasks" and an Integer under "count";
                                    // the count is unboxed to int, so the model must supply it on
                                    // every success.
                                    List<TaskObject> tasks = (List<TaskObject>) result.get("tasks");
                                    int count = (int) result.get("count");
                                    view.updateTasks(tasks, from, count);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (view != null){
                                    // A failed load still updates the view, with a null list, the
                                    // requested offset and a total of 0.
                                    view.updateTasks(null, from, 0);
                                }
                            }
                        }));
    }

    @Override
    public void getData() {
        ProfileObject firstProfile = updateMyProfile();
        // showCachedData runs its callback right after subscribing to the local load, so the
        // server refresh starts without waiting for the cached page; both use page 0 of upcoming
        // tasks.
        showCachedData(firstProfile, true, () -> refreshData(firstProfile, true));
    }

    @Override
    public void refreshData(ProfileObject selectedProfile, boolean isUpcoming) {
        if (view != null){
            view.showProgressBar();
            view.hideSwipeToRefresh();
        }
        // Captured before the request, so the stored last update date marks when the fetch began
        // rather than when it finished.
        Date utcDate = DateUtils.getUTCDate();
        getDataFromServer((messages, removedMessages) -> {
            if (messages != null) {
                // removeTasks runs only after the save completes, so the deletions apply to the
                // tasks just written, including the deleted or inactive ones.
                cacheNewData(messages, () -> {
                    if (utcDate != null){
                        model.saveLastUpdateDate(utcDate);
                    }
                    if (removedMessages != null) {
                        // The first page is reloaded only after the deletions finish, and the
                        // progress bar is hidden as soon as that reload has been started.
                        removeTasks(removedMessages, () -> showCachedData(selectedProfile, isUpcoming, () -> {
                            if (view != null) {
                                view.hideProgressBar();
                            }
                            removeExpiredTasks();
                        }));
                    } else if (view != null) {
                        view.hideProgressBar();
                    }
                });
            } else if (view != null) {
                // Reached when the fetch failed, since getDataFromServer then reports nulls.
                view.hideProgressBar();
            }
        });
    }

    /**
     * The purge outcome is ignored; neither callback touches the view.
     */
    private void removeExpiredTasks() {
        disposables.add(model.removeExpiredTasks().subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }

    private void showCachedData(ProfileObject selectedProfile, boolean isUpcoming, OnCompleted onCompleted) {
        getCachedTasks(selectedProfile, null, isUpcoming, 0);
        onCompleted.OnCompleted();
    }

    private void getDataFromServer(OnGetTasksFromServerCompleted completed) {
        String lastUpdate = DateUtils.getStringFromDate(model.getLastUpdateDate());

        disposables.add(model.getTasksFromServer(lastUpdate)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableSingleObserver<List<TaskObject>>() {
                    @Override
                    public void onSuccess(List<TaskObject> taskObjectList) {
                        // Deleted or inactive tasks are collected for removal from the local cache
                        List<TaskObject> removedTasks = new ArrayList<>();
                        for (TaskObject taskObject : taskObjectList){
                            boolean isDeleted = taskObject.isDeleted();
                            boolean isActive = taskObject.isActive();
                            if (isDeleted || !isActive){
                                removedTasks.add(taskObject);
                            }
                        }
                        completed.OnGetTasksFromServerCompleted(taskObjectList, removedTasks);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP errors whose code is in Constants.EXPIRED_SESSION_CODES raise
                        // the session alert; network and other failures just end the refresh.
                        if (e instanceof HttpException){
                            HttpException error = (HttpException)e;
                            int httpResponseCode = error.code();
                            if (view != null && Constants.EXPIRED_SESSION_CODES.contains(httpResponseCode)){
                                view.showSessionExpiredAlert();
                            }
                        }
                        // Reports nulls for every failure so that refreshData can hide the
                        // progress bar.
                        completed.OnGetTasksFromServerCompleted(null, null);
                    }
                }));
    }

    private void removeTasks(List<TaskObject> taskObjectList, OnCompleted onCompleted) {
        // A null or empty list skips the database and continues the chain at once.
        if (taskObjectList != null  && taskObjectList.size() > 0) {
            List<String> deletedIds = new ArrayList<>();
            for (TaskObject task: taskObjectList){
                deletedIds.add(task.getTaskId());
            }
            disposables.add(model.deleteRemovedTasks(deletedIds)
                    .subscribeOn(schedulerProvider.getIOScheduler())
                    .observeOn(schedulerProvider.getMainThreadScheduler())
                    .subscribeWith(new DisposableCompletableObserver() {
                        // A failed deletion continues the chain like a success, so the first page
                        // is still reloaded.
                        @Override
                        public void onComplete() {
                            onCompleted.OnCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            onCompleted.OnCompleted();
                        }
                    }));
        }else {
            onCompleted.OnCompleted();
        }
    }

    private void cacheNewData(List<TaskObject> taskObjectList, OnCompleted onCompleted) {
        disposables.add(model.saveTasksLocally(taskObjectList)
                                .subscribeOn(schedulerProvider.getIOScheduler())
                                .observeOn(schedulerProvider.getMainThreadScheduler())
                                .subscribeWith(new DisposableCompletableObserver() {
                                    // A failed save is treated like a success, so the last update
                                    // date is still stored and the removals still run.
                                    @Override
                                    public void onComplete() {
                                        onCompleted.OnCompleted();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        onCompleted.OnCompleted();
                                    }
                                }));
    }

    @Override
    public void clearUser() {
        view.showProgressBar();
        // Either outcome of clearing stored data sends the user to log in again.
        disposables.add(model.clearUser().subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {

                    @Override
                    public void onComplete() {
                        if (view != null) {
                            view.reLogin();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.reLogin();
                        }
                    }
                }));
    }

    @Override
    public boolean isCanApproveTasks() {
        return canApproveTasks;
    }

    public boolean isCanViewOthersMessages() {
        return canViewOthersMessages;
    }

    /**
     * Callback for getDataFromServer: both lists are non-null after a successful fetch and both
     * are null after any error.
     */
    interface OnGetTasksFromServerCompleted{
        void OnGetTasksFromServerCompleted(List<TaskObject> tasks, List<TaskObject> removedTasks);
    }

    /**
     * Continuation step used to run the refresh stages one after another.
     */
    interface OnCompleted{
        void OnCompleted();
    }
}
