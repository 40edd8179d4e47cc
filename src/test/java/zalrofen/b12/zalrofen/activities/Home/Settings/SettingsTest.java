/*
 * Robolectric tests of the settings page inside MainActivity. Before each test, setUp resets
 * shared state through StandIns, signs in as APPROVER, builds MainActivity, clicks the settings
 * tab and drains the main looper. The first test opens the about screen, then confirms logout and
 * checks everything logout clears before it hands over to WelcomeActivity and then to
 * LoginActivity. The second test toggles the shadow network and checks that the logout button's
 * enabled state and background follow connectivity broadcasts.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.StandIns;
import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Home.Settings.view.AboutActivity;
import zalrofen.b12.zalrofen.activities.Login.appauth.AuthStateManager;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import net.openid.appauth.AuthState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/** The settings page of home (logout, about). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taken once per test instance and used by both tests for system services, resources and
     * shared preferences.
     */
    private final Context context = StandIns.context();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.restart();
        StandIns.signInAndWelcome(StandIns.APPROVER);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        // Runs the work that the tab click queued on the main looper, so each test finds the
        // settings page in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutThenLogoutAsksAndEndsTheSessionOnSignIn() throws Exception {
        main.findViewById(R.id.aboutButton).performClick();
        // Robolectric records started activities but does not launch them, so the about screen is
        // built by hand from the intent MainActivity started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("B12", ((TextView) about.findViewById(R.id.appNameText)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
        // Clicking the home (up) item must finish the about screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        // The installed state has both a service configuration and the refresh token "r1", so the
        // checks after logout can show that the token is dropped while the configuration is kept.
        AuthStateManager.getInstance(context).replace(AuthState.jsonDeserialize("{\"config\":{\"authorizationEndpoint\":"
                + "\"http://127.0.0.1:8089/connect/authorize\",\"tokenEndpoint\":\"http://127.0.0.1:8089/connect/token\"},\"refreshToken\":\"r1\"}"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification id 3 on channel "reminder1", so the later count of zero shows that
        // logout cancels posted notifications.
        notifications.notify(3, new Notification.Builder(context, "reminder1").setSmallIcon(R.mipmap.ic_launcher).build());
        Realm realm = Realm.getDefaultInstance();
        // Exactly one stored profile before logout, so the count of zero afterwards shows that
        // logout removes it.
        assertEquals(1, realm.where(ProfileObject.class).findAll().size());

        main.findViewById(R.id.logoutButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.logout_alert), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Checked before the positive click, so the record read later shows the unsubscribe call
        // follows confirmation and not the dialog's appearance.
        assertTrue(StandIns.server.records("UnSubscribePushNotification").isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent welcome = StandIns.nextStarted(main);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The first unsubscribe request must carry this device's push user id as DeviceHandle.
        assertEquals(DeviceUtils.getPushUserId(), StandIns.server.records("UnSubscribePushNotification").get(0)
                .getAsJsonObject().get("DeviceHandle").getAsString());
        assertEquals(0, shadowOf(notifications).size());
        // Mode 0 is MODE_PRIVATE, and the preferences file must be left with no entries.
        assertTrue(context.getSharedPreferences("b12_user_pref", 0).getAll().isEmpty());
        assertEquals(0, realm.where(ProfileObject.class).findAll().size());
        AuthState authState = AuthStateManager.getInstance(context).getCurrent();
        assertNull(authState.getRefreshToken());
        assertNotNull(authState.getAuthorizationServiceConfiguration());
        // Closes the Realm instance opened before logout.
        realm.close();

        // With the session ended, the welcome screen must continue to the login screen.
        WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals(LoginActivity.class.getName(), StandIns.nextStarted(welcomeActivity).getComponent().getClassName());
    }

    @Test
    public void offlineLogoutIsDisabledAndGreyUntilOnline() {
        Button logout = main.findViewById(R.id.logoutButton);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline, and the CONNECTIVITY_ACTION broadcast plus a
        // looper idle let any registered receiver react.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logout.isEnabled());
        // getCreatedFromResId tells which drawable resource the button's background was loaded
        // from.
        assertEquals(R.drawable.gray_rounded_button, shadowOf(logout.getBackground()).getCreatedFromResId());

        // Restores the network info saved before going offline, which must bring back the enabled
        // state and the primary background.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logout.isEnabled());
        assertEquals(R.drawable.primary_rounded_button, shadowOf(logout.getBackground()).getCreatedFromResId());
    }
}
