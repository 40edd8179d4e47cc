/*
 * Drives the approvals screen: getData sends the welcome name from the stored configuration and
 * then loads tasks from the server, while getCachedTasks pages through stored tasks by search
 * text, tab and offset. Every model call runs on the IO scheduler, is observed on the main-thread
 * scheduler and is added to one CompositeDisposable. setView must come before any public method
 * that touches the view, and callbacks reach the view only while one is set. Failures become null
 * results or a re-login.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals.presenter;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsInterface;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.utils.Constants;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;

public class ApprovalsPresenter implements ApprovalsInterface.Presenter {
    private ApprovalsInterface.View view;
    private Context context;
    private BaseSchedulerProvider schedulerProvider;
    /**
     * Holds every pending subscription, and once it is disposed RxJava disposes anything added
     * later at once, so the presenter cannot be reused after onDestroy.
     */
    private CompositeDisposable disposables;
    private ApprovalsInterface.Model model;


    public ApprovalsPresenter(Context context, BaseSchedulerProvider schedulerProvider, ApprovalsInterface.Model model) {
        this.context = context;
        this.schedulerProvider = schedulerProvider;
        this.disposables = new CompositeDisposable();
        this.model = model;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    @Override
    public void setView(ApprovalsInterface.View view) {
        this.view = view;
    }

    /**
     * Sends the first name of the stored account to the view, and sends nothing when the
     * configuration, the account or the first name is null.
     */
    private void updateMyProfile() {
        UserConfigurations userConfigurations = model.getUserConfig();
        if (userConfigurations != null) {
            ProfileObject profile = userConfigurations.getAccount();
            if (profile != null && profile.getFirstName() != null) {
                view.updateWelcome(profile.getFirstName());
            }
        }
    }

    @Override
    public void getCachedTasks(String searchText, boolean isUpcoming, final int skip) {
        view.setIsLoading();
        disposables.add(model.getTasks(searchText, isUpcoming, skip)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableSingleObserver<HashMap<String, Object>>() {
                    @Override
                    public void onSuccess(HashMap<String, Object> result) {
                        if (view != null) {
                            // The unchecked casts rely on the model putting a task list under
                            // "tasks" and an Integer under "count", so skip 20 with a count of 45
                            // reaches the view as updateTasks(tasks, 20, 45).
                            List<TaskObject> tasks = (List<TaskObject>) result.get("tasks");
                            int countAll = (int) result.get("count");
                            view.updateTasks(tasks, skip, countAll);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // A failed query still answers for the same offset, with no tasks and
                            // a total of 0.
                            view.updateTasks(null, skip, 0);
                        }
                    }
                }));
    }

    @Override
    public void getData() {
        updateMyProfile();
        refreshData(true);
    }

    /**
     * Hands the whole server list to the view as the first page, so 12 tasks give
     * updateTasks(list, 0, 12) and a failure gives updateTasks(null, 0, 0).
     */
    @Override
    public void refreshData(boolean isRefreshRequired) {
        getDataFromServer(response -> {
            if (view != null) view.updateTasks(response, 0, response == null ? 0 : response.size());
        });

    }

    /**
     * The callback runs right after the query is started, not after its result arrives.
     */
    private void showCachedData(boolean isUpcoming, OnCompleted onCompleted) {
        getCachedTasks(null, isUpcoming, 0);
        onCompleted.OnCompleted();
    }

    private void getDataFromServer(OnGetTasksFromServerCompleted onGetTasksFromServerCompleted) {
        disposables.add(model.getTasksFromServer()
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableSingleObserver<List<TaskObject>>() {
                    @Override
                    public void onSuccess(List<TaskObject> response) {
                        onGetTasksFromServerCompleted.OnGetTasksFromServerCompleted(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP errors whose status code is in EXPIRED_SESSION_CODES raise the
                        // session-expired alert, while network errors and other codes go straight
                        // to the null result.
                        if (e instanceof HttpException) {
                            if (view != null && Constants.EXPIRED_SESSION_CODES.contains(((HttpException) e).code())) {
                                view.showSessionExpiredAlert();
                            }
                        }
                        // The callback gets null on every error, and callers read that as an empty
                        // result.
                        onGetTasksFromServerCompleted.OnGetTasksFromServerCompleted(null);
                    }
                })
        );
    }

    /**
     * onCompleted runs whether saving succeeds or fails, so the caller carries on either way
     * without learning which happened.
     */
    private void cacheNewData(List<TaskObject> tasks, OnCompleted onCompleted) {
        disposables.add(
                model.saveTasksLocally(tasks)
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(new DisposableCompletableObserver() {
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

    /**
     * The view is sent back to login whether or not clearing the local user succeeds.
     */
    @Override
    public void clearUser() {
        view.showProgressBar();
        disposables.add(
                model.clearUser()
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                if (view != null)
                                    view.reLogin();

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (view != null)
                                    view.reLogin();
                            }
                        })
        );
    }

    //================================================ Interface ======================================================//
    interface OnGetTasksFromServerCompleted {
        void OnGetTasksFromServerCompleted(List<TaskObject> response);
    }

    /**
     * Callback with no result, used where only the end of a step matters.
     */
    interface OnCompleted {
        void OnCompleted();
    }
}
