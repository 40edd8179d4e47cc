/*
 * Entry screen that hands control to its presenter through checkUser and carries out what the
 * presenter asks: show or hide progress, renew the access token, offer a mandatory or optional
 * update, report errors, or move on to home or sign-in. Token renewal runs through an AppAuth
 * service created on first use. Its callback either saves the new token and restarts the check, or
 * shows a session-expired dialog whose OK button hands back to the presenter's clearUser. Each
 * route onward starts the next activity and then finishes the whole task, so only the new screen
 * stays.
 */
package zalrofen.b12.zalrofen.activities.Welcome.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Login.appauth.AuthStateManager;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.activities.Welcome.WelcomeInterface;
import zalrofen.b12.zalrofen.main.root.App;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.TokenRequest;

/**
 * The launcher. Shows the logo while the presenter runs the welcome chain, then opens home or
 * sign-in. An expired access token is renewed here with the stored refresh token.
 */
public class WelcomeActivity extends AppCompatActivity implements WelcomeInterface.View {

    /**
     * The package name is appended, so a package a.b.c opens the page whose id parameter is a.b.c.
     */
    private static final String STORE_PAGE_URL = "https://play.google.com/store/apps/details?id=";

    @Inject
    WelcomeInterface.Presenter presenter;
    private ProgressBar progressBar;
    private AuthorizationService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_welcome);
        progressBar = findViewById(R.id.progressBar);

        ((App) getApplication()).getComponent().inject(this);
        presenter.setView(this);
        // Starts the chain; the same call with false is made again after a successful refresh.
        presenter.checkUser(false);
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Exchanges the refresh token at the sign-in token endpoint. The new access token is saved and
     * the chain runs again; a refused refresh ends the session.
     */
    @Override
    public void updateAccessToken(String refreshToken) {
        showProgressBar();
        // Built from the same endpoint strings as sign-in, so the refresh goes to the token
        // endpoint the tokens came from.
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse(getString(R.string.auth_endpoint)), Uri.parse(getString(R.string.token_endpoint)));
        TokenRequest request = new TokenRequest.Builder(configuration, getString(R.string.client_id))
                .setGrantType(GrantTypeValues.REFRESH_TOKEN)
                .setRefreshToken(refreshToken)
                .build();

        // Created once and reused, so repeated refreshes share one service until onDestroy
        // disposes it.
        if (authService == null) {
            // AppAuth's default connection builder takes https only; the sign-in server here is
            // reached over http.
            authService = new AuthorizationService(this, new AppAuthConfiguration.Builder()
                    .setConnectionBuilder(uri -> (HttpURLConnection) new URL(uri.toString()).openConnection())
                    .build());
        }
        authService.performTokenRequest(request, (response, ex) -> {
            // A response without an access token counts as refused, the same as an error.
            if (response != null && response.accessToken != null) {
                // The full response also updates the stored AppAuth state; ex is passed as null
                // because this branch runs only on success.
                AuthStateManager.getInstance(this).updateAfterTokenResponse(response, null);
                presenter.saveAccessToken(response.accessToken);
                presenter.checkUser(false);
            } else {
                hideProgressBar();
                showSessionExpiredAlert();
            }
        });
    }

    @Override
    public void showNextView(boolean forward) {
        if (forward) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Clears the back stack so back leaves the app instead of returning here.
        finishAffinity();
    }

    /**
     * Can't be dismissed: the button opens the store page and the dialog stays.
     */
    @Override
    public void showMandatoryDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(R.string.update_button, null)
                .setCancelable(false)
                .show();
        // The listener is set after show() because the dialog's buttons exist only once it is
        // shown. Replacing the click listener also stops the default dismiss, so the dialog is
        // still up when the user returns from the store.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> openStorePage());
    }

    @Override
    public void showOptionalDialog() {
        // Either button dismisses this dialog, but only the later button lets the presenter
        // continue; the update button just opens the store.
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_available_title)
                .setMessage(R.string.update_available_message)
                .setPositiveButton(R.string.update_button, (dialog, which) -> openStorePage())
                .setNegativeButton(R.string.update_later_button, (dialog, which) -> presenter.afterOptionalUpdateSkipped())
                .setCancelable(false)
                .show();
    }

    private void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE_URL + getPackageName())));
    }

    @Override
    public void showAlert(int messageId) {
        Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAlert(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSessionExpiredAlert() {
        // Not cancelable, so the only way out is OK, which clears the user through the presenter.
        new AlertDialog.Builder(this)
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> presenter.clearUser())
                .setCancelable(false)
                .show();
    }

    @Override
    public void reLogin() {
        // Same exit as the sign-in route of showNextView: sign-in opens and the task's other
        // activities close.
        startActivity(new Intent(this, LoginActivity.class));
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's work and, if a refresh was ever started, the token service's
        // resources.
        presenter.onDestroy();
        if (authService != null) {
            authService.dispose();
        }
    }
}
