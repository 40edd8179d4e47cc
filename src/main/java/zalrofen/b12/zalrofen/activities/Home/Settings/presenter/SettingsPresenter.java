/*
 * Presenter for a profile settings screen. It loads the user's profile through the model and
 * pushes each field to the view, and it keeps the loaded ProfileObject as shared state that the
 * view's field setters and saveInfo edit. It writes that profile first to local storage and then
 * to the server. Every model call is subscribed on the provider's IO scheduler and observed on its
 * main-thread scheduler, and each subscription goes into one CompositeDisposable so onDestroy
 * cancels all pending work. setView must run before getData, saveInfo, addChild or clearUser,
 * because those call the view straight away.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings.presenter;

import android.content.Context;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsInterface;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.utils.Constants;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Date;

import retrofit2.HttpException;

public class SettingsPresenter implements SettingsInterface.Presenter {

    private SettingsInterface.Model model;
    private SettingsInterface.View view;
    /**
     * Profile loaded by getData or built by saveInfo; it is null until one of those runs, and the
     * single-field setters below ignore edits while it is null.
     */
    private ProfileObject profileObject;
    /**
     * Holds every subscription made here so onDestroy can cancel them together; in RxJava,
     * anything added after the composite is disposed is disposed immediately.
     */
    private CompositeDisposable disposables;
    private Context context;
    private BaseSchedulerProvider schedulerProvider;

    /**
     * The view is not known yet; setView supplies it after construction.
     */
    public SettingsPresenter(Context context, BaseSchedulerProvider schedulerProvider, SettingsInterface.Model model) {
        this.context = context;
        this.schedulerProvider = schedulerProvider;

        this.disposables = new CompositeDisposable();
        this.model = model;
    }

    @Override
    public void onDestroy(){
        // Cancels pending loads, saves and logouts so their callbacks stop; the composite stays
        // disposed, so work started after this is cancelled at once.
        disposables.dispose();
    }

    @Override
    public void setView(SettingsInterface.View view) {
        // Callbacks read this field when they fire, which is why they check it for null rather
        // than capturing the view at subscribe time.
        this.view = view;
    }

    @Override
    public void getData() {
        // The phone number is read synchronously from the model and shown before the asynchronous
        // profile load starts.
        String phoneNumber = model.getUserNumber();
        if (phoneNumber != null) {
            view.setUserNumber(phoneNumber);
        }

        // Shown here and hidden in both onSuccess and onError, so the load always ends with the
        // bar gone while a view is attached.
        view.showProgressBar();
        disposables.add(
                model.getMyProfile()
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(
                                new DisposableSingleObserver<ProfileObject>() {
                                    @Override public void onSuccess(ProfileObject profile) {
                                        // Stored even when the view is gone, so later edits and
                                        // saves work on this same instance.
                                        setProfileObject(profile);
                                        if (view != null) {
                                            view.hideProgressBar();

                                            // Set all views
                                            String firstName = profile.getFirstName();
                                            if (firstName != null) {
                                                view.setFirstName(firstName);
                                            }
                                            String middleName = profile.getSecondName();
                                            if (middleName != null) {
                                                view.setMiddleName(middleName);
                                            }
                                            String lastName = profile.getFamilyName();
                                            if (lastName != null) {
                                                view.setLastName(lastName);
                                            }
                                            String email = profile.getEmail();
                                            if (email != null) {
                                                view.setEmail(email);
                                            }

                                            // Gender is a primitive boolean, so it is always
                                            // pushed; the other fields skip nulls and leave
                                            // whatever the view already shows.
                                            boolean gender = profile.getGender();
                                            view.setGender(gender);

                                            Date dateOfBirth = profile.getDateOfBirth();
                                            if (dateOfBirth != null) {
                                                view.setDateOfBirth(dateOfBirth);
                                            }

                                            String nationality = profile.getNationality();
                                            if (nationality!= null){
                                                view.setNationality(nationality);
                                            } else {
                                                // With no stored nationality, the view's
                                                // nationalityIsUserAction flag is set instead of a
                                                // value.
                                                view.setNationalityIsUserAction();
                                            }

                                            // Set listeners
                                            view.setListeners();
                                        }
                                    }

                                    // On failure the only feedback is hiding the bar: no alert is
                                    // shown, listeners are not attached and profileObject keeps
                                    // its previous value.
                                    @Override public void onError(Throwable e) {
                                        if (view != null) {
                                            view.hideProgressBar();
                                        }
                                    }
                                }
                        )
        );
    }

    @Override
    public void saveInfo(String firstName, String middleName, String lastName, String email, boolean gender, String nationality, Date birthDate) {
        // If getData never succeeded, a fresh profile is built here, so any of its fields not set
        // below keep their defaults.
        if (profileObject == null) {
            profileObject = new ProfileObject();
        }
        profileObject.setFirstName(firstName);
        profileObject.setSecondName(middleName);
        profileObject.setFamilyName(lastName);
        profileObject.setEmail(email);
        profileObject.setGender(gender);

        profileObject.setNationality(nationality);
        profileObject.setDateOfBirth(birthDate);

        // All seven form values have overwritten the stored profile before the save chain starts.
        saveProfileLocally();
    }

    /**
     * Two-step save: the server write starts only after the local write completes, and a local
     * failure ends the chain with database_error without contacting the server.
     */
    private void saveProfileLocally() {
        // This bar stays up through the server step and is hidden by whichever step ends the
        // chain.
        view.showProgressBar();
        disposables.add(
                model.saveMyProfileLocally(profileObject)
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(
                                new DisposableCompletableObserver() {
                                    @Override public void onComplete() {
                                        if (view != null) {
                                            // Skipped when the view is gone, in which case the
                                            // local copy can be newer than the server copy.
                                            saveProfileOnServer();
                                        }
                                    }

                                    @Override public void onError(Throwable e) {
                                        if (view != null) {
                                            view.hideProgressBar();
                                            view.showAlert(R.string.database_error);
                                        }
                                    }
                                }
                        )
        );
    }

    /**
     * Sends the same profileObject instance that was just written locally.
     */
    private void saveProfileOnServer() {
        disposables.add(
                model.saveMyProfileOnServer(profileObject)
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(
                                new DisposableCompletableObserver() {
                                    @Override public void onComplete() {
                                        if (view != null) {
                                            view.hideProgressBar();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (view != null) {
                                            view.hideProgressBar();

                                            // An HttpException whose status code is in
                                            // EXPIRED_SESSION_CODES shows the session-expired
                                            // dialog and returns early; any other error, HTTP or
                                            // not, falls through to network_error.
                                            if (e instanceof HttpException) {
                                                HttpException httpException = (HttpException) e;
                                                if (Constants.EXPIRED_SESSION_CODES.contains(httpException.code())) {
                                                    view.showSessionExpiredAlert();
                                                    return;
                                                }
                                            }

                                            view.showAlert(R.string.network_error);
                                        }
                                    }
                                }
                        )
        );
    }

    /**
     * Each single-field setter edits the stored profile in memory only; nothing is persisted until
     * saveInfo runs, and edits are dropped while profileObject is null.
     */
    @Override
    public void setFirstName(String firstName) {
        if (profileObject != null) {
            profileObject.setFirstName(firstName);
        }
    }

    @Override
    public void setMiddleName(String middleName) {
        if (profileObject != null) {
            profileObject.setSecondName(middleName);
        }
    }

    @Override
    public void setLastName(String lastName) {
        if (profileObject != null) {
            profileObject.setFamilyName(lastName);
        }
    }

    @Override
    public void setEmail(String email) {
        if (profileObject != null) {
            profileObject.setEmail(email);
        }
    }

    @Override
    public void setNationality(String nationality){
        if (profileObject !=null) {
            profileObject.setNationality(nationality);
        }

    }

    @Override
    public void setGender(boolean gender) {
        if (profileObject != null) {
            profileObject.setGender(gender);
        }
    }

    @Override
    public void setDateOfBirth(Date birthDate) {
        if (profileObject != null) {
            profileObject.setDateOfBirth(birthDate);
        }
    }

    @Override
    public void addChild(ProfileObject profileObject, boolean withCode) {
        view.showProgressBar();
        disposables.add(
                model.addChild(profileObject, withCode)
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(
                                new DisposableCompletableObserver() {
                                    @Override public void onComplete() {
                                        if (view != null) {
                                            view.hideProgressBar();
                                            // With a code, a successful add restarts the home
                                            // screen through reset; without one, only the bar is
                                            // hidden.
                                            if (withCode) {
                                                view.reset();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (view != null) {
                                            view.hideProgressBar();

                                            if (e instanceof HttpException) {
                                                HttpException httpException = (HttpException) e;
                                                if (Constants.EXPIRED_SESSION_CODES.contains(httpException.code())) {
                                                    view.showSessionExpiredAlert();
                                                    return;
                                                }
                                            }

                                            view.showAlert(R.string.network_error);
                                        }
                                    }
                                }
                        )
        );
    }

    /**
     * Not part of the presenter interface; getData's success callback uses it to keep the loaded
     * profile.
     */
    public void setProfileObject(ProfileObject profileObject) {
        this.profileObject = profileObject;
    }

    @Override
    public void clearUser() {
        // Neither logout path hides this bar, because both end in reLogin, which leaves the
        // screen.
        view.showProgressBar();
        disposables.add(
                model.logoutFromServer()
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(
                                new DisposableCompletableObserver() {
                                    @Override public void onComplete() {
                                        logoutLocally();
                                    }

                                    // A failed server logout is ignored and local clearing still
                                    // runs, so logging out works without a network.
                                    @Override public void onError(Throwable e) {
                                        logoutLocally();
                                    }
                                }
                        )
        );
    }

    /**
     * Clears local user data; reLogin runs on success and on failure alike, so the user always
     * lands on the login flow.
     */
    private void logoutLocally() {
        disposables.add(
                model.clearUser()
                        .subscribeOn(schedulerProvider.getIOScheduler())
                        .observeOn(schedulerProvider.getMainThreadScheduler())
                        .subscribeWith(
                                new DisposableCompletableObserver() {
                                    @Override public void onComplete() {
                                        if (view != null) {
                                            view.reLogin();
                                        }
                                    }

                                    @Override public void onError(Throwable e) {
                                        if (view != null) {
                                            view.reLogin();
                                        }
                                    }
                                }
                        )
        );
    }

}
