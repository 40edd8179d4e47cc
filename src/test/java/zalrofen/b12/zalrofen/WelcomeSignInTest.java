/*
 * Each test restarts the server, then reaches a screen in one of two ways. StandIns.signIn stores
 * tokens with no screen involved. signInThroughBrowser drives LoginActivity with a fake browser
 * installed and follows the authorization redirect by hand. Between sign-in and launching
 * WelcomeActivity, the server's state is changed (expired or revoked tokens, edited account
 * fields) to steer the welcome chain into one branch. Each outcome is read from the next started
 * activity, the latest dialog or toast, stored preferences and the server's request records.
 */
package zalrofen.b12.zalrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalrofen.b12.zalrofen.StandIns.TEACHER;
import static zalrofen.b12.zalrofen.StandIns.context;
import static zalrofen.b12.zalrofen.StandIns.idleUntil;
import static zalrofen.b12.zalrofen.StandIns.nextStarted;
import static zalrofen.b12.zalrofen.StandIns.server;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Login.appauth.AuthStateManager;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.activities.PendingActivation.PendingActivationActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.repository.local.LocalDB;
import zalrofen.b12.zalrofen.main.repository.local.LocalPreferences;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Start and welcome, sign in, pending activation, and the welcome chain's branches. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSignInTest {

    /**
     * Reads back what the screens stored: tokens, email, user and create-task configs, and the
     * last update date.
     */
    private LocalPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // The restart comes first, so account edits and token expiries made by an earlier test do
        // not carry over.
        StandIns.restart();
        preferences = new LocalPreferences(context());
    }

    @Test
    public void j1KnownUserRunsWelcomeChainToHome() throws Exception {
        // Tokens are already stored, so WelcomeActivity goes straight into its chain instead of
        // opening sign-in.
        StandIns.signIn(TEACHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals(TEACHER, preferences.getUserConfig().getAccount().getEmail());
        assertNotNull(preferences.getCreateTaskConfig());
        // One record each shows the chain made exactly one push subscription and one device-model
        // update on its way to home.
        assertEquals(1, server.records("SubscribePushNotification").size());
        assertEquals(1, server.records("UpdateUserDeviceModel").size());
    }

    @Test
    public void j2SignInWithKnownEmailSavesTokensAndOpensWelcome() throws Exception {
        LoginActivity login = signInThroughBrowser(TEACHER);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNotNull(preferences.getAccessToken());
        assertNotNull(preferences.getRefreshToken());
        assertEquals(TEACHER, preferences.getUserEmail());
        // Besides the preferences, AppAuth's own stored state must count as authorized after the
        // exchange.
        assertTrue(AuthStateManager.getInstance(context()).getCurrent().isAuthorized());
    }

    @Test
    public void j3UnknownEmailWaitsForActivationAndStartsOver() throws Exception {
        // The server does not know this email, so sign-in should lead to the pending-activation
        // screen.
        LoginActivity login = signInThroughBrowser("new.teacher@school.example");
        Intent pending = nextStarted(login);
        assertEquals(PendingActivationActivity.class.getName(), pending.getComponent().getClassName());
        PendingActivationActivity activity = Robolectric.buildActivity(PendingActivationActivity.class, pending).setup().get();
        activity.findViewById(R.id.startOverButton).performClick();
        // The start-over click is read right away with no idling, and it must reopen sign-in and
        // finish this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staleAccessTokenIsRefreshedOnceAndChainFinishes() throws Exception {
        StandIns.signIn(TEACHER);
        String stale = preferences.getAccessToken();
        // The stored access token is now refused while the refresh token still works. A changed
        // token proves one refresh happened, and a single device-model record shows the chain did
        // not run twice.
        server.expireAccessTokens();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertNotEquals(stale, preferences.getAccessToken());
        assertEquals(1, server.records("UpdateUserDeviceModel").size());
    }

    @Test
    public void refusedRefreshShowsSessionExpiredAndOkOpensSignIn() throws Exception {
        StandIns.signIn(TEACHER);
        server.expireAccessTokens();
        // With both tokens refused the session cannot be renewed, which must end in the
        // non-cancelable session-expired dialog.
        server.revokeRefreshTokens();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog dialog = latestDialog(welcome.getString(R.string.session_expired_message));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        // After OK, the stored access token is gone by the time sign-in opens.
        assertNull(preferences.getAccessToken());
    }

    @Test
    public void noNetworkWhenCheckingEmailShowsAlert() throws Exception {
        // The network goes once the token exchange has answered, when the email check starts.
        RxJavaPlugins.setIoSchedulerHandler(io -> {
            server.stop();
            return io;
        });
        try {
            // The handler runs on every Schedulers.io() call and returns the scheduler unchanged,
            // so its only effect is stopping the server the moment Rx work is first scheduled.
            LoginActivity login = signInThroughBrowser(TEACHER);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(login.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            // Tokens from the earlier exchange stay saved, yet no screen opens after the failed
            // check.
            assertNotNull(preferences.getAccessToken());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // reset removes the handler and restores the default schedulers, so later tests in the
            // same process do not stop their own server.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void changedPermissionClearsCachedTasksUnchangedKeepsThem() throws Exception {
        StandIns.signInAndWelcome(TEACHER);
        LocalDB db = new LocalDB();
        TaskObject task = new TaskObject();
        task.setTaskId("cached");
        // blockingAwait waits for the write, so the cached task is in the database before the
        // welcome chain runs.
        db.saveTasks(Collections.singletonList(task)).blockingAwait();
        // A saved last-update date has to be cleared along with the cache when permissions change.
        preferences.saveLastUpdateDate(new Date());
        welcomeOpens(MainActivity.class);
        // The account is unchanged, so a second welcome run keeps the cached task.
        assertNotNull(db.getTaskById("cached"));
        // Editing the server's account object changes what the next config fetch returns. A
        // flipped approval permission must drop the cached tasks and sync date and store the new
        // permission.
        server.account(TEACHER).addProperty("ApprovalPermission", true);
        welcomeOpens(MainActivity.class);
        assertNull(db.getTaskById("cached"));
        assertNull(preferences.getLastUpdateDate());
        assertTrue(preferences.getUserConfig().isCanApprovePermission());
    }

    @Test
    public void mandatoryUpdateComesBeforeOptionalAndHoldsTheChain() throws Exception {
        StandIns.signIn(TEACHER);
        JsonObject versions = server.account(TEACHER).getAsJsonObject("AppVersionConfiguration");
        // With both a mandatory and an optional version set, only the required-update dialog is
        // expected.
        versions.addProperty("AndroidMandatoryVersion", "2");
        versions.addProperty("AndroidOptionalVersion", "3");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog dialog = latestDialog(welcome.getString(R.string.update_required_message));
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button opens the store listing, but the dialog stays up and the welcome
        // screen stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(welcome);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + welcome.getPackageName()));
        assertTrue(dialog.isShowing());
        assertFalse(welcome.isFinishing());
        // No push subscription record shows the chain stopped at the update step.
        assertTrue(server.records("SubscribePushNotification").isEmpty());
    }

    @Test
    public void optionalUpdateLaterGoesOnToHome() throws Exception {
        StandIns.signIn(TEACHER);
        // Only an optional version is set, so the cancelable update-available dialog appears
        // instead.
        server.account(TEACHER).getAsJsonObject("AppVersionConfiguration").addProperty("AndroidOptionalVersion", "2");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The negative button is the later choice, and the chain goes on to home.
        latestDialog(welcome.getString(R.string.update_available_message)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertEquals(1, server.records("UpdateUserDeviceModel").size());
    }

    @Test
    public void refusedAccountShowsMessageInDeviceLanguageAndOpensSignIn() throws Exception {
        // Tokens exist but the account is refused, so the welcome chain returns to sign-in with a
        // toast.
        StandIns.signIn("new.teacher@school.example");
        welcomeOpens(LoginActivity.class);
        assertEquals("This account is not registered as school staff.", ShadowToast.getTextOfLatestToast());
        Locale device = Locale.getDefault();
        // Changing the default locale between two runs must switch the refusal text, so the
        // message is picked from the device language on each run.
        Locale.setDefault(new Locale("ar"));
        try {
            welcomeOpens(LoginActivity.class);
            assertEquals("هذا الحساب غير مسجل ضمن موظفي المدرسة.", ShadowToast.getTextOfLatestToast());
        } finally {
            // The locale is restored in finally, so later tests keep the English texts.
            Locale.setDefault(device);
        }
    }

    private static void welcomeOpens(Class<?> next) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(next.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    /**
     * Waits for any dialog, then checks that it is showing with exactly this message. The cast
     * fails if the latest dialog is not a support AlertDialog.
     */
    private static AlertDialog latestDialog(String message) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private LoginActivity startSignIn() {
        // Without a browser package installed there would be nothing to list or launch for
        // sign-in.
        installBrowser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner browsers = login.findViewById(R.id.browserSpinner);
        // The spinner fills asynchronously, so the test waits until it holds two entries, then
        // checks that the first is selected.
        idleUntil(() -> browsers.getAdapter().getCount() == 2);
        assertEquals(0, browsers.getSelectedItemPosition());
        login.findViewById(R.id.signInButton).performClick();
        return login;
    }

    /** Signs in as the browser would, handing AppAuth's result back to the sign-in screen. */
    private LoginActivity signInThroughBrowser(String email) throws Exception {
        LoginActivity login = startSignIn();
        // The sign-in click starts AppAuth's activity for a result, and its intent carries the
        // serialized request and the browser intent.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same launch is also queued among plain started activities. Draining it here means
        // nextStarted later returns the screen opened after sign-in.
        shadowOf(login).getNextStartedActivity();
        // RESULT_OK with AppAuth's response intent hands the code back to LoginActivity as a
        // finished browser round trip would.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, followAuthorization(started, email));
        return login;
    }

    private Intent followAuthorization(Intent started, String email) throws Exception {
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest"));
        Intent browser = started.getParcelableExtra("authIntent");
        // login_hint picks the account on the server. Redirects are not followed, so the Location
        // header, the app's redirect URI carrying the code, can be read.
        HttpURLConnection connection = (HttpURLConnection) new URL(browser.getData().toString()
                + "&login_hint=" + URLEncoder.encode(email, "UTF-8")).openConnection();
        connection.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        // The response is built against the original request, so LoginActivity receives it in the
        // form AppAuth itself would deliver.
        return new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent();
    }

    /**
     * Registers an installed package whose activity handles BROWSABLE VIEW intents for http and
     * https, so a browser lookup finds exactly one candidate.
     */
    private static void installBrowser() {
        String pkg = "org.example.browser";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.signatures = new Signature[]{new Signature("00")};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Browser";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        resolve.filter = new IntentFilter(Intent.ACTION_VIEW);
        resolve.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        resolve.filter.addDataScheme("http");
        resolve.filter.addDataScheme("https");
        // The resolve info is keyed on this generic http VIEW intent, and it is lookups for that
        // intent that return this browser.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), resolve);
    }
}
