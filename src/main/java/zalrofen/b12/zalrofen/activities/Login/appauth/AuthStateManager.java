package zalrofen.b12.zalrofen.activities.Login.appauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the app's one AppAuth state, serialized in its own SharedPreferences file, so the sign-in
 * configuration and the last responses survive a restart.
 */
public class AuthStateManager {

    private static final String STORE_NAME = "auth_state";
    private static final String KEY_STATE = "state";

    private static AuthStateManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private AuthState currentState;

    private AuthStateManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One manager per application: a new application (a new process, or a new test) gets its own.
     */
    public static synchronized AuthStateManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AuthStateManager(appContext);
        }
        return instance;
    }

    /**
     * The stored state, or an empty one when nothing is stored or the stored text can't be read.
     */
    public synchronized AuthState getCurrent() {
        if (currentState == null) {
            String stored = prefs.getString(KEY_STATE, null);
            currentState = new AuthState();
            if (stored != null) {
                try {
                    currentState = AuthState.jsonDeserialize(stored);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return currentState;
    }

    public synchronized AuthState replace(AuthState state) {
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply();
        currentState = state;
        return state;
    }

    /**
     * Exactly one of response and ex is non-null, as AppAuth hands them back.
     */
    public synchronized AuthState updateAfterAuthorization(@Nullable AuthorizationResponse response, @Nullable AuthorizationException ex) {
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }

    public synchronized AuthState updateAfterTokenResponse(@Nullable TokenResponse response, @Nullable AuthorizationException ex) {
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }
}
