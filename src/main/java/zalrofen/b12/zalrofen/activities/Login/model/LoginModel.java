package zalrofen.b12.zalrofen.activities.Login.model;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.Login.LoginInterface;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;

import io.reactivex.Completable;

/**
 * Keeps the tokens and the signed-in email in the preferences and asks the server whether the
 * email belongs to a known user.
 */
public class LoginModel implements LoginInterface.Model {

    private Context context;
    private ApiService apiService;
    private LocalInterface.Preferences preferences;

    public LoginModel(Context context, ApiService apiService, LocalInterface.Preferences preferences) {
        this.context = context;
        this.apiService = apiService;
        this.preferences = preferences;
    }

    @Override
    public void saveAccessToken(String accessToken) {
        preferences.saveAccessToken(accessToken);
    }

    @Override
    public void saveRefreshToken(String refreshToken) {
        preferences.saveRefreshToken(refreshToken);
    }

    /**
     * The account is identified by its email, which the preferences keep under the user-number key.
     */
    @Override
    public void saveUserEmail(String email) {
        preferences.saveUserEmail(email);
    }

    @Override
    public Completable checkIfEmailExists(String email) {
        return apiService.checkIfEmailExists(email);
    }
}
