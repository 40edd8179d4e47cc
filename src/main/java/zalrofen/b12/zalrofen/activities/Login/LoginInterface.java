/*
 * Contracts for a login screen split into view, model and presenter; the presenter is attached to
 * a view through setView, and the model's email check returns an RxJava Completable, so its
 * outcome is only completion or an error.
 */
package zalrofen.b12.zalrofen.activities.Login;

import android.support.annotation.MainThread;

import io.reactivex.Completable;

public interface LoginInterface {
    interface View {
        @MainThread
        public void startAuth();

        void showNextView(boolean user, boolean newUser);
        void hideProgressBar();
        void showAlert(int message);
        public void showProgressBar();
    }

    interface Model {
        void saveAccessToken(String accessToken);
        void saveRefreshToken(String refreshToken);
        void saveUserEmail(String email);
        /**
         * Emits completion or an error instead of a value, so a caller gets no boolean back.
         */
        Completable checkIfEmailExists(String email);
    }

    interface Presenter {
        void saveAccessToken(String accessToken);
        void saveRefreshToken(String refreshToken);
        void checkIfEmailExists(String email);
        void onDestroy();
        void setView(View view);
    }


}
