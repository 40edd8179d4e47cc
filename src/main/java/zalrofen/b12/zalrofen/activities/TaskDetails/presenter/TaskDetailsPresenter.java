/*
 * Coordinates the task details screen: it runs model work on the I/O scheduler, delivers results
 * on the main thread, and turns them into view calls such as progress bar changes, alerts and
 * navigation. Every subscription goes into one CompositeDisposable, so onDestroy cancels all
 * outstanding work at once. Marking read and approving are two-step chains: a server call must
 * succeed first, and only then is the local database updated. Several callbacks check the view for
 * null, but deleteTask, approveTask and clearUser use it directly, so setView must have been
 * called before them.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.presenter;

import android.util.Log;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsInterface;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.utils.Constants;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class TaskDetailsPresenter implements TaskDetailsInterface.Presenter {

    private BaseSchedulerProvider schedulerProvider;
    /**
     * Holds every subscription made here; once disposed in onDestroy, any later add disposes the
     * new subscription immediately, so the presenter cannot be reused after onDestroy.
     */
    private CompositeDisposable disposables;
    /**
     * Set by setView and never cleared here, so it stays null until the screen registers itself.
     */
    private TaskDetailsInterface.View view;
    private TaskDetailsInterface.Model model;

    public TaskDetailsPresenter(BaseSchedulerProvider schedulerProvider, TaskDetailsInterface.Model model) {
        this.schedulerProvider = schedulerProvider;
        this.disposables = new CompositeDisposable();
        this.model = model;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    @Override
    public void setView(TaskDetailsInterface.View view) {
        this.view = view;
    }

    @Override
    public TaskObject getTaskById(String taskId) {
        return model.getTaskById(taskId);
    }

    @Override
    public void markRead(TaskObject taskObject) {
        // Skips null tasks and tasks already flagged as read, so reopening a read task sends
        // nothing to the server.
        if (taskObject != null && !taskObject.isMarkRead()) {
            // The list and id are final so the nested callbacks below can capture them.
            final List<TaskObject> taskObjectList = new ArrayList<>();
            final String taskId = taskObject.getTaskId();
            taskObjectList.add(taskObject);
            // Loads the user's own profile first because the server request needs its uuid.
            disposables.add(model.getMyProfile()
                    .subscribeOn(schedulerProvider.getIOScheduler())
                    .observeOn(schedulerProvider.getMainThreadScheduler())
                    .subscribeWith(new DisposableSingleObserver<ProfileObject>() {
                        @Override
                        public void onSuccess(ProfileObject profileObject) {
                            // A null profile skips the server call, so the task stays unread.
                            if (profileObject != null) {
                                disposables.add(model.markRead(taskObjectList, profileObject.getUuid())
                                        .subscribeOn(schedulerProvider.getIOScheduler())
                                        .observeOn(schedulerProvider.getMainThreadScheduler())
                                        .subscribeWith(new DisposableCompletableObserver() {
                                            @Override
                                            public void onComplete() {
                                                Log.d("reached", "success");
                                                // The local flag is set only after the server
                                                // accepted the request, so a failed request leaves
                                                // the local copy unread and the check above lets a
                                                // later call retry.
                                                markReadLocally(taskId);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Log.d("reached", "error");
                                                // Only HTTP errors whose status is in the
                                                // expired-session set reach the view; other HTTP
                                                // codes and network failures are only logged.
                                                if (e instanceof HttpException) {
                                                    HttpException httpException = (HttpException) e;
                                                    int errorCode = httpException.code();
                                                    if (Constants.EXPIRED_SESSION_CODES.contains(errorCode)) {
                                                        view.showSessionExpiredAlert();
                                                    }
                                                }
                                            }
                                        }));
                            }
                        }

                        // Failures to load the profile are ignored.
                        @Override
                        public void onError(Throwable e) {
                        }
                    }));
        }
    }

    @Override
    public ProfileObject getProfileById(String profileId) {
        return model.getProfileById(profileId);
    }

    @Override
    public void cacheReminder(ReminderObject reminderObject) {
        // Fire-and-forget: the outcome is only logged and the view is not told.
        disposables.add(model.cacheReminder(reminderObject)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        Log.d("reached", "success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("reached", "error");
                    }
                }));
    }

    @Override
    public void deleteTask(final TaskObject taskObject) {
        // The visible progress bar doubles as a busy flag, so a second tap while a deletion is
        // running does nothing.
        if (!view.isProgressBarVisible()) {
            view.showProgressBar();
            // Removes the task only from the local database; no server call is made for deletion
            // here.
            disposables.add(model.deleteTask(taskObject.getTaskId())
                    .subscribeOn(schedulerProvider.getIOScheduler())
                    .observeOn(schedulerProvider.getMainThreadScheduler())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            view.hideProgressBar();
                            view.showAlert(R.string.message_deleted);
                            view.deleteTaskRequest(taskObject);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed deletion just hides the spinner, with no alert.
                            view.hideProgressBar();
                        }
                    }));
        }
    }

    /**
     * Second step of markRead, run after the server accepted the request; the view is updated only
     * if one has been set.
     */
    private void markReadLocally(String taskId) {
        disposables.add(model.markReadLocally(taskId)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        Log.d("reached", "success");
                        if (view != null) {
                            view.setMarkedRead();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("reached", "error");
                    }
                }));
    }

    @Override
    public void clearUser() {
        // The spinner is never hidden here since both outcomes lead to reLogin.
        view.showProgressBar();
        disposables.add(model.clearUser()
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        if (view != null) {
                            view.reLogin();
                        }
                    }

                    // A failed wipe still sends the user to login, so logout cannot get stuck on a
                    // storage error.
                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.reLogin();
                        }
                    }
                }));
    }

    @Override
    public void getTaskFromServer(final String taskId, final String receiverId) {
        disposables.add(model.getTaskFromServer(taskId, receiverId)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableSingleObserver<TaskObject>() {
                    @Override
                    public void onSuccess(TaskObject taskObject) {
                       if (taskObject != null) {
                           // The view receives the copy read back from the database after saving,
                           // not the server object; this save and read run on the main thread
                           // because the callback is delivered there.
                           final TaskObject createdTaskObject = saveTaskLocally(taskObject, receiverId);
                           if (view != null) {
                               view.setTask(createdTaskObject);
                           }
                       }
                    }

                    // Fetch errors are dropped without telling the view.
                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }

    @Override
    public void approveTask(final TaskObject taskObject) {
        // As in deleteTask, a visible progress bar blocks a second approval while one is running.
        if (!view.isProgressBarVisible()) {
            view.showProgressBar();
            disposables.add(model.approveTask(taskObject)
                    .subscribeOn(schedulerProvider.getIOScheduler())
                    .observeOn(schedulerProvider.getMainThreadScheduler())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            // Server approval succeeded; the spinner stays up while the local copy
                            // is updated, and approveTaskLocally either navigates back or hides
                            // it.
                            approveTaskLocally(taskObject);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (view != null) {
                                view.hideProgressBar();
                                // Errors are matched from most specific to least: an HTTP failure
                                // shows its status code, a failed host lookup shows the
                                // no-connection message, and anything else shows the generic
                                // approval error.
                                if (e instanceof HttpException) {
                                    HttpException httpException = (HttpException) e;
                                    view.showAlert(R.string.error_approving_the_task, httpException.code());
                                    return;
                                }
                                if (e instanceof UnknownHostException) {
                                    view.showAlert(R.string.no_internet_connection);
                                    return;
                                }
                                view.showAlert(R.string.error_approving_the_task);
                            }
                        }
                    }));
        }
    }

    private void approveTaskLocally(final TaskObject taskObject) {
        disposables.add(model.approveTaskLocally(taskObject)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        if (view != null) {
                            // Passes true for both wasDeleted and wasApproved, so the caller is
                            // told the task was both deleted and approved.
                            view.goBack(taskObject, true, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // Hides the spinner that approveTask left visible.
                            view.hideProgressBar();
                            view.showAlert(R.string.error_approving_the_task);
                        }
                    }
                }));
    }

    /**
     * Saves the task under the receiver id and reads it back by id, so the returned object comes
     * from the database lookup rather than being the one passed in.
     */
    private TaskObject saveTaskLocally(TaskObject taskObject, String receiverId) {
        model.saveTask(taskObject, receiverId);
        return model.getSavedTaskById(taskObject.getTaskId());
    }

}
