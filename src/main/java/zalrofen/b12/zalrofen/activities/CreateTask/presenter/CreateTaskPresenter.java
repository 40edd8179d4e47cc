/*
 * Presenter for the create-task screen. It prepares a TaskObject, asks the model for a message
 * count or to create the task, and runs each request on the IO scheduler with results delivered on
 * the main-thread scheduler. Every subscription goes into one CompositeDisposable, so onDestroy
 * cancels pending requests and their callbacks stop. setView must come first, because the
 * synchronous paths use the view without a null check, whereas async callbacks check it.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.presenter;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskInterface;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.MessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;
import zalrofen.b12.zalrofen.main.objects.local.RequestMessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.HttpException;

public class CreateTaskPresenter implements CreateTaskInterface.Presenter {
    private CreateTaskInterface.View view;
    private BaseSchedulerProvider schedulerProvider;
    /**
     * Tracks all in-flight subscriptions. After dispose, RxJava disposes anything added later
     * straight away, so this presenter cannot be reused after onDestroy.
     */
    private CompositeDisposable disposables;
    private CreateTaskInterface.Model model;

    public CreateTaskPresenter(BaseSchedulerProvider schedulerProvider, CreateTaskInterface.Model model) {
        this.schedulerProvider = schedulerProvider;
        this.disposables = new CompositeDisposable();
        this.model = model;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    @Override
    public void setView(CreateTaskInterface.View view) {
        this.view = view;
    }

    /**
     * Shows progress, then clears the user. Both completion and failure lead to reLogin, so a
     * database error still sends the user back to sign in.
     */
    @Override
    public void clearUser() {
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

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.reLogin();
                        }
                    }
                }));
    }

    /**
     * With no stored configuration the screen cannot work. It hides progress, alerts, and closes
     * the screen through end.
     */
    @Override
    public void getConfig() {
        CreateTaskConfigurations configurations = model.getConfig();
        if (configurations != null) {
            view.setConfig(configurations);
        } else {
            view.hideProgressBar();
            view.showAlert(R.string.error_in_config);
            view.end();
        }
    }

    /**
     * A visible progress bar means a request is already running, so a second tap is ignored
     * instead of sending a duplicate task.
     */
    @Override
    public void createTask(TaskObject taskObject) {
        if (!view.isProgressBarVisible()) {
            taskObject.setGroups();
            taskObject.setIndividuals();
            // Recipients and images are replaced with empty lists, so anything previously held in
            // them is not sent with the task.
            taskObject.setRecipients(new ArrayList<RecipientObject>());
            taskObject.setImages(new ArrayList<String>());

            view.showProgressBar();
            disposables.add(model.createTask(taskObject)
                    .subscribeOn(schedulerProvider.getIOScheduler())
                    .observeOn(schedulerProvider.getMainThreadScheduler())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            if (view != null) {
                                view.hideProgressBar();
                                view.taskCreated();
                            }
                        }

                        // Errors map to alerts. An HttpException also passes its status code, so a
                        // 500 reply becomes showAlert(error_creating_the_task, 500). An unknown
                        // host means no connection, and anything else gets the generic message.
                        @Override
                        public void onError(Throwable e) {
                            if (view != null) {
                                view.hideProgressBar();
                                if (e instanceof HttpException) {
                                    HttpException error = (HttpException) e;
                                    view.showAlert(R.string.error_creating_the_task, error.code());
                                } else if (e instanceof UnknownHostException) {
                                    view.showAlert(R.string.no_internet_connection);
                                } else {
                                    view.showAlert(R.string.error_creating_the_task);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Unlike createTask, this method does not check the progress bar, so repeated calls send
     * repeated requests. Only the description, individuals and groups go into the request.
     */
    @Override
    public void requestMessageCount(TaskObject task) {
        task.setGroups();
        task.setIndividuals();
        task.setImages(new ArrayList<String>());

        view.showProgressBar();

        RequestMessageCountObject messageCountRequest = new RequestMessageCountObject();
        messageCountRequest.setMessageDescription(task.getDescription());
        messageCountRequest.setIndividuals(task.getIndividuals());
        messageCountRequest.setGroups(task.getGroups());

        disposables.add(model.requestMessageCount(messageCountRequest)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableSingleObserver<MessageCountObject>() {
                    @Override
                    public void onSuccess(MessageCountObject messageCountObject) {
                        if (view != null) {
                            view.hideProgressBar();
                            view.setMessageCount(messageCountObject.getMessageTotalSMSCount());
                        }
                    }

                    // Uses the same error mapping as createTask, but with the network_error
                    // message.
                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.hideProgressBar();
                            if (e instanceof HttpException) {
                                HttpException error = (HttpException) e;
                                view.showAlert(R.string.network_error, error.code());
                            } else if (e instanceof UnknownHostException) {
                                view.showAlert(R.string.no_internet_connection);
                            } else {
                                view.showAlert(R.string.network_error);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Returns null when there is no user configuration or it has no organization image URL;
     * callers must handle null.
     */
    @Override
    public String getStaffOrgUrl() {
        UserConfigurations config = model.getUserConfig();
        if (config != null && config.getOrganizationImgUrl() != null) {
            return config.getOrganizationImgUrl();
        }
        return null;
    }
}
