/*
 * Drives the welcome screen's startup as a chain of RxJava requests, each started from the
 * previous one's success callback. The chain fetches the user configuration, clears stored tasks
 * and refetches if permissions changed, checks the app version, then fetches and stores the
 * create-task configuration. It registers for push notifications, logs device details and ends
 * with showNextView(true). Each request runs on the IO scheduler, reports on the main-thread
 * scheduler, and joins one CompositeDisposable that onDestroy disposes. Expired-session HTTP
 * failures hand the refresh token to the view; other failures still move forward.
 */
package zalrofen.b12.zalrofen.activities.Welcome.presenter;

import android.content.Context;
import android.content.pm.PackageManager;

import zalrofen.b12.zalrofen.activities.Welcome.WelcomeInterface;
import zalrofen.b12.zalrofen.main.objects.local.AppVersionConfiguration;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;
import zalrofen.b12.zalrofen.main.utils.Constants;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Locale;

import retrofit2.HttpException;

public class WelcomePresenter implements WelcomeInterface.Presenter {

    /**
     * Written only by setView; async callbacks test it for null before touching the screen.
     */
    private WelcomeInterface.View view;
    private Context context;
    private BaseSchedulerProvider schedulerProvider;
    /**
     * After onDestroy disposes this container, RxJava disposes anything later added to it at once,
     * so a destroyed presenter cannot restart the chain.
     */
    private CompositeDisposable disposables;
    private WelcomeInterface.Model model;

    public WelcomePresenter(Context context, BaseSchedulerProvider schedulerProvider, WelcomeInterface.Model model) {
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
    public void setView(WelcomeInterface.View view) {
        this.view = view;
    }

    /**
     * Example: with a stored access token, checkUser(false) fetches the user configuration while
     * checkUser(true) only hands the refresh token to the view; with no stored token both hide the
     * progress bar and call showNextView(false).
     */
    @Override
    public void checkUser(boolean forward) {
        view.showProgressBar();
        if(model.getAccessToken() != null){
            if(forward){
                refreshToken();
            }else {
                getUserConfig();
            }
        }else {
            view.hideProgressBar();
            view.showNextView(false);
        }
    }

    /**
     * A null refresh token means the session cannot be renewed, so the view shows the
     * session-expired alert instead.
     */
    private void refreshToken(){
        String refreshToken = model.getRefreshToken();
        if(refreshToken != null){
            view.updateAccessToken(refreshToken);
        }else {
            view.showSessionExpiredAlert();
        }
    }

    private void getUserConfig(){
        disposables.add(model.getUserConfig()
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableSingleObserver<UserConfigurations>() {
                    @Override
                    public void onSuccess(UserConfigurations userConfigurations) {
                        if(view != null){
                            if(userConfigurations.isSuccess()){
                                // Read before saving so the comparison sees the old permissions;
                                // saving first would compare the new values with themselves and
                                // never clear tasks.
                                UserConfigurations previousUserConfigurations = model.getLocalUserConfig();
                                model.saveUserConfig(userConfigurations);
                                // Changed permissions invalidate the locally stored tasks
                                if((previousUserConfigurations != null) && ((previousUserConfigurations.isCanApprovePermission() != userConfigurations.isCanApprovePermission()) || (previousUserConfigurations.isCanViewOthersMessagesPermission() != userConfigurations.isCanViewOthersMessagesPermission()))){
                                    clearUserTasks();
                                }else {
                                    // False means an update dialog is showing; the chain stops
                                    // here and only afterOptionalUpdateSkipped resumes it.
                                    if(checkAppVersion(userConfigurations)){
                                        getCreateTaskConfig();
                                    }
                                }
                            }else {
                                // Comparing with the language of a Locale built from "ar" selects
                                // the Arabic server message; any other device language gets the
                                // English one.
                                if(Locale.getDefault().getLanguage().equals(new Locale("ar").getLanguage())){
                                    view.showAlert(userConfigurations.getMessageAr());
                                }else {
                                    view.showAlert(userConfigurations.getMessageEn());
                                }
                                view.hideProgressBar();
                                view.showNextView(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view != null){
                            view.hideProgressBar();
                            // Expired-session codes come from Constants; for those the view gets
                            // the refresh token or, when none is stored, the session-expired
                            // alert, and each later step repeats this branch.
                            if (e instanceof HttpException && Constants.EXPIRED_SESSION_CODES.contains(((HttpException) e).code())) {
                                String refreshToken = model.getRefreshToken();
                                if(refreshToken != null){
                                    view.updateAccessToken(refreshToken);
                                }else {
                                    view.showSessionExpiredAlert();
                                }
                            }else {
                                // Any other failure, including errors that are not HttpException,
                                // lets the user continue with forward set to true.
                                view.showNextView(true);
                            }
                        }
                    }
                }));
    }

    /**
     * The last update date is cleared before the tasks are removed, and the configuration is
     * fetched again whether removal succeeds or fails, so a failed removal does not stop the
     * chain.
     */
    private void clearUserTasks(){
        model.clearLastUpdateDate();
        disposables.add(model.removeAllTasks()
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        getUserConfig();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUserConfig();
                    }
                }));
    }

    /**
     * Compares the installed versionCode with the server's Android version strings, which must
     * parse as decimal integers. Example: build 40 with mandatory "42" shows the mandatory dialog;
     * build 40 with mandatory "30" and optional "45" shows the optional dialog; build 50 passes
     * both. A missing configuration, a null view or a failed package lookup returns true.
     */
    private boolean checkAppVersion(UserConfigurations userConfigurations){
        AppVersionConfiguration appVersionConfiguration = userConfigurations.getAppVersionConfiguration();
        if(appVersionConfiguration != null){
            try {
                int buildNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                String mandatoryVersionAndroid = appVersionConfiguration.getAndroidMandatoryVersion();
                String optionalVersionAndroid = appVersionConfiguration.getAndroidOptionalVersion();
                if((mandatoryVersionAndroid != null) && (buildNumber < Integer.parseInt(mandatoryVersionAndroid)) && (view != null)){
                    view.showMandatoryDialog();
                    return false;
                }else if((optionalVersionAndroid != null) && (buildNumber < Integer.parseInt(optionalVersionAndroid)) && (view != null)){
                    view.showOptionalDialog();
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void saveAccessToken(String accessToken) {
        model.saveAccessToken(accessToken);
    }

    /**
     * Resumes after the optional dialog at the create-task step, skipping the version check that
     * raised the dialog.
     */
    @Override
    public void afterOptionalUpdateSkipped() {
        getCreateTaskConfig();
    }

    /**
     * Success stores the configuration before starting push registration, so it stays stored even
     * if that next step fails.
     */
    private void getCreateTaskConfig(){
        disposables.add(model.getCreateTaskConfig()
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableSingleObserver<CreateTaskConfigurations>() {
                    @Override
                    public void onSuccess(CreateTaskConfigurations createTaskConfigurations) {
                        if(view != null){
                            model.saveCreateTaskConfig(createTaskConfigurations);
                            subscribeToPushNotifications();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view != null){
                            view.hideProgressBar();
                            if (e instanceof HttpException && Constants.EXPIRED_SESSION_CODES.contains(((HttpException) e).code())) {
                                String refreshToken = model.getRefreshToken();
                                if(refreshToken != null){
                                    view.updateAccessToken(refreshToken);
                                }else {
                                    view.showSessionExpiredAlert();
                                }
                            }else {
                                view.showNextView(true);
                            }
                        }
                    }
                }));
    }

    /**
     * Completion leads to device logging only while a view is attached; with no view the chain
     * ends there.
     */
    private void subscribeToPushNotifications(){
        disposables.add(model.subscribeToPushNotifications()
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        if(view != null){
                            logUserInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view != null){
                            view.hideProgressBar();
                            if (e instanceof HttpException && Constants.EXPIRED_SESSION_CODES.contains(((HttpException) e).code())) {
                                String refreshToken = model.getRefreshToken();
                                if(refreshToken != null){
                                    view.updateAccessToken(refreshToken);
                                }else {
                                    view.showSessionExpiredAlert();
                                }
                            }else {
                                view.showNextView(true);
                            }
                        }
                    }
                }));
    }

    /**
     * Last step: its successful completion ends the chain by hiding the progress bar and calling
     * showNextView(true), and a non-session failure leads to the same call.
     */
    private void logUserInfo(){
        disposables.add(model.logUserInfo()
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        if(view != null){
                            view.hideProgressBar();
                            view.showNextView(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view != null){
                            view.hideProgressBar();
                            if (e instanceof HttpException && Constants.EXPIRED_SESSION_CODES.contains(((HttpException) e).code())) {
                                String refreshToken = model.getRefreshToken();
                                if(refreshToken != null){
                                    view.updateAccessToken(refreshToken);
                                }else {
                                    view.showSessionExpiredAlert();
                                }
                            }else {
                                view.showNextView(true);
                            }
                        }
                    }
                }));
    }

    /**
     * Shows the progress bar and clears the user from preferences and the database; the view is
     * sent to login again whether the database clear completes or fails.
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
                        if(view != null){
                            view.reLogin();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(view != null){
                            view.reLogin();
                        }
                    }
                }));
    }
}
