/*
 * Turns a signed-in email into a routing decision. checkIfEmailExists stores the email and runs
 * the model's server check on the IO scheduler. Its outcome arrives on the main thread: completion
 * sends the view on as a known user, an HTTP 404 sends it on as a new user, and any other error
 * hides the progress bar and shows a network alert. Subscriptions are kept in one
 * CompositeDisposable that onDestroy disposes, and after that no result reaches the view.
 */
package zalrofen.b12.zalrofen.activities.Login.presenter;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Login.LoginInterface;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;

import retrofit2.HttpException;

/**
 * Saves what the sign-in returned and decides where the signed-in account goes: a known email to
 * the welcome chain, an unknown one (HTTP 404) to pending activation.
 */
public class LoginPresenter implements LoginInterface.Presenter {

    /**
     * Compared with HttpException.code(), the status of the failed response.
     */
    private static final int EMAIL_NOT_FOUND_CODE = 404;

    private LoginInterface.View view;
    private BaseSchedulerProvider schedulerProvider;
    private CompositeDisposable disposables;
    private LoginInterface.Model model;

    public LoginPresenter(BaseSchedulerProvider schedulerProvider, LoginInterface.Model model) {
        this.schedulerProvider = schedulerProvider;
        this.disposables = new CompositeDisposable();
        this.model = model;
    }

    @Override
    public void onDestroy() {
        // After dispose the composite also disposes anything added to it later, so a check started
        // after onDestroy never delivers.
        disposables.dispose();
    }

    @Override
    public void setView(LoginInterface.View view) {
        this.view = view;
    }

    @Override
    public void saveAccessToken(String accessToken) {
        model.saveAccessToken(accessToken);
    }

    @Override
    public void saveRefreshToken(String refreshToken) {
        model.saveRefreshToken(refreshToken);
    }

    @Override
    public void checkIfEmailExists(String email) {
        // The view must already be set.
        view.showProgressBar();
        // The email is stored before the check, so it is kept whichever way the check ends.
        model.saveUserEmail(email);
        disposables.add(model.checkIfEmailExists(email)
                .subscribeOn(schedulerProvider.getIOScheduler())
                .observeOn(schedulerProvider.getMainThreadScheduler())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        if (view != null) {
                            // The progress bar is left up here because the view's showNextView
                            // finishes the activity.
                            view.showNextView(true, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // Not found means a new user, waiting to be activated.
                            if (e instanceof HttpException && ((HttpException) e).code() == EMAIL_NOT_FOUND_CODE) {
                                view.showNextView(false, true);
                            } else {
                                view.hideProgressBar();
                                view.showAlert(R.string.network_error);
                            }
                        }
                    }
                }));
    }
}
