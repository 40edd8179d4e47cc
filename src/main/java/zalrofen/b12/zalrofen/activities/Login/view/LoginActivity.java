/*
 * Runs sign-in end to end. startAuth stores a fresh AuthState and opens the authorization request
 * in the browser chosen in the spinner. onActivityResult records the returned response or error
 * and, on success, exchanges the code for tokens. The token callback reads the email from the ID
 * token, hands both tokens to the presenter and asks it to check the email, which ends in
 * showNextView. The AuthStateManager singleton is updated after each step, and one
 * AuthorizationService at a time is kept, disposed when it is replaced and in onDestroy.
 */
package zalrofen.b12.zalrofen.activities.Login.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Login.LoginInterface;
import zalrofen.b12.zalrofen.activities.Login.appauth.AuthStateManager;
import zalrofen.b12.zalrofen.activities.Login.appauth.BrowserSelectionAdapter;
import zalrofen.b12.zalrofen.activities.PendingActivation.PendingActivationActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.root.App;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.BrowserSelector;
import net.openid.appauth.browser.ExactBrowserMatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in through AppAuth's authorization-code flow in the chosen browser. The code is exchanged
 * for tokens, which the presenter saves, and the account's email decides where the user goes.
 */
public class LoginActivity extends AppCompatActivity implements LoginInterface.View {

    private static final int AUTH_REQUEST_CODE = 100;

    @Inject
    LoginInterface.Presenter presenter;
    private Spinner browserSpinner;
    private ProgressBar progressBar;
    private AuthStateManager authStateManager;
    private AuthorizationService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_login);

        ((App) getApplication()).getComponent().inject(this);
        presenter.setView(this);
        authStateManager = AuthStateManager.getInstance(this);

        progressBar = findViewById(R.id.progressBar);
        browserSpinner = findViewById(R.id.browserSpinner);
        // getBrowserMatcher reads this spinner's selected position only when sign-in starts, so a
        // later change of selection affects the next sign-in.
        browserSpinner.setAdapter(new BrowserSelectionAdapter(this));
        Button signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(v -> startAuth());
    }

    @MainThread
    @Override
    public void startAuth() {
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse(getString(R.string.auth_endpoint)), Uri.parse(getString(R.string.token_endpoint)));
        // A new sign-in starts from a state holding only the configuration.
        authStateManager.replace(new AuthState(configuration));

        // Response type CODE asks for an authorization code in the redirect rather than tokens;
        // exchangeAuthorizationCode trades the code for tokens.
        AuthorizationRequest request = new AuthorizationRequest.Builder(configuration,
                getString(R.string.client_id), ResponseTypeValues.CODE, Uri.parse(getString(R.string.redirect_uri)))
                .setScope(getString(R.string.auth_scope))
                .build();

        // The service is rebuilt on every sign-in so the current spinner choice takes effect.
        createAuthService();
        try {
            // When no matching browser can handle the request, ActivityNotFoundException ends the
            // attempt with a toast, and the stored state keeps only the configuration.
            startActivityForResult(authService.getAuthorizationRequestIntent(request), AUTH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            showAlert(R.string.login_browser_not_found);
        }
    }

    /**
     * Built for the browser picked in the spinner. AppAuth's default connection builder takes
     * https only; the sign-in server here is reached over http.
     */
    private void createAuthService() {
        if (authService != null) {
            // Disposing the old service before dropping it releases its browser connection.
            authService.dispose();
        }
        authService = new AuthorizationService(this, new AppAuthConfiguration.Builder()
                .setConnectionBuilder(uri -> (HttpURLConnection) new URL(uri.toString()).openConnection())
                .setBrowserMatcher(getBrowserMatcher())
                .build());
    }

    /**
     * The adapter lists the system default first, then the browsers in the order BrowserSelector
     * finds them.
     */
    private BrowserMatcher getBrowserMatcher() {
        // Example: position 0 (system default) or -1 (nothing selected) gives AnyBrowserMatcher,
        // and position 2 picks browsers.get(1).
        int position = browserSpinner.getSelectedItemPosition();
        List<BrowserDescriptor> browsers = BrowserSelector.getAllBrowsers(this);
        // A position past the end of the list falls back to any browser rather than throwing.
        if (position > 0 && position <= browsers.size()) {
            return new ExactBrowserMatcher(browsers.get(position - 1));
        }
        return AnyBrowserMatcher.INSTANCE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent carries neither a response nor an error, so nothing is recorded
        // and no alert is shown.
        if (requestCode != AUTH_REQUEST_CODE || data == null) {
            return;
        }
        AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
        AuthorizationException ex = AuthorizationException.fromIntent(data);
        // The state is updated only when the Intent held one of the two; an Intent without a
        // response still falls through to the failure alert below.
        if (response != null || ex != null) {
            authStateManager.updateAfterAuthorization(response, ex);
        }
        if (response != null) {
            exchangeAuthorizationCode(response);
        } else {
            showAlert(R.string.login_failed);
        }
    }

    private void exchangeAuthorizationCode(AuthorizationResponse response) {
        showProgressBar();
        // authService can be null here if the activity was recreated while the browser was open,
        // since fields set in startAuth are not carried to the new instance.
        if (authService == null) {
            createAuthService();
        }
        authService.performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, ex) -> {
            // The result is recorded before any check, so a failed exchange also lands in the
            // stored state.
            authStateManager.updateAfterTokenResponse(tokenResponse, ex);
            String email = tokenResponse != null ? getEmail(tokenResponse) : null;
            // A response without an access token, or an ID token without an email claim, fails the
            // whole sign-in just as an error does.
            if (tokenResponse == null || tokenResponse.accessToken == null || email == null) {
                hideProgressBar();
                showAlert(R.string.login_failed);
                return;
            }
            presenter.saveAccessToken(tokenResponse.accessToken);
            presenter.saveRefreshToken(tokenResponse.refreshToken);
            // From here the presenter owns the outcome, and it hides the progress bar shown above
            // only on a failure other than 404.
            presenter.checkIfEmailExists(email);
        });
    }

    /**
     * Reads the "email" claim from the ID token's payload, the base64url JSON between its first
     * and second dot. Null when there is no ID token or no email in it.
     */
    private String getEmail(TokenResponse tokenResponse) {
        if (tokenResponse.idToken == null) {
            return null;
        }
        // Example: "h.p.s" splits into three parts and p is decoded, while a token with no dot
        // gives one part and null.
        String[] parts = tokenResponse.idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            // URL_SAFE reads - and _ in place of + and /, and NO_PADDING accepts a payload without
            // trailing = signs.
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return claims.has("email") ? claims.getString("email") : null;
        } catch (IllegalArgumentException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A known user runs the welcome chain; a new one waits for activation. Either way the back
     * stack is cleared.
     */
    @Override
    public void showNextView(boolean user, boolean newUser) {
        if (user) {
            startActivity(new Intent(this, WelcomeActivity.class));
        } else if (newUser) {
            startActivity(new Intent(this, PendingActivationActivity.class));
        }
        // With both flags false no activity is started, and this one still finishes.
        finishAffinity();
    }

    @Override
    public void showAlert(int message) {
        Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the presenter stops its pending email check from reaching this destroyed view.
        presenter.onDestroy();
        if (authService != null) {
            authService.dispose();
        }
    }
}
