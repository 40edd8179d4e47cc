/*
 * Tests the notifications posted when push intents are started on NotificationExtenderReceiver as
 * a service, read back through Robolectric's shadow NotificationManager by notification id. push()
 * puts the title, the body and the optional custom JSON on the intent as extras and starts the
 * service once. Before each test the StandIns state is restarted and the receiver's static id
 * counter is set back to 1. The tests check the channel, the texts, the sound and the MainActivity
 * target, and that only type 1 opens the approvals chip. They also check that a push without
 * MessageType posts nothing and that notification ids wrap after five.
 */
package zalrofen.b12.zalrofen.main.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.StandIns;
import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Home.Tasks.view.ProfilesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushes handed by the push stand-in to NotificationExtenderReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = StandIns.context();
    /**
     * The shadow records each notification under the id it was posted with, which getNotification
     * looks up.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        StandIns.restart();
        NotificationExtenderReceiver.mId = 1; // static: survives earlier tests
    }

    private void push(String title, String custom) {
        Intent intent = new Intent(context, NotificationExtenderReceiver.class).putExtra("title", title).putExtra("body", title + " body");
        // With no custom data the intent has no "custom" extra at all, which is not the same as an
        // empty JSON object.
        if (custom != null) intent.putExtra("custom", custom);
        // startCommand delivers the intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(NotificationExtenderReceiver.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushesPostOnReminderChannelAndTypeOneOpensApprovals() throws Exception {
        push("Approve", "{\"MessageType\":\"1\"}");
        push("News", "{\"MessageType\":\"4\"}");
        assertEquals(2, notifications.size());
        // Each push takes the next id in posting order, so the two pushes are ids 1 and 2.
        for (int id = 1; id <= 2; id++) {
            Notification notification = notifications.getNotification(id);
            assertEquals("reminder1", notification.getChannelId());
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            assertEquals(title + " body", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
            // The sound URI ends in the same resource id that is opened as a raw resource below.
            // That resource must be non-empty.
            assertTrue(notification.sound.toString().endsWith("/2131558424"));
            assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(context.getResources().openRawResource(2131558424).available() > 0);
        // The type 4 push opens MainActivity without a "selected_tab" extra.
        assertNull(shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent().getStringExtra("selected_tab"));

        // The user is signed in as APPROVER before MainActivity is built from the saved intent of
        // the type 1 push.
        StandIns.signInAndWelcome(StandIns.APPROVER);
        Intent open = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ProfilesAdapter chips = (ProfilesAdapter) ((RecyclerView) main.findViewById(R.id.profilesRecyclerView)).getAdapter();
        // This polls until the chip adapter reports a selected profile, because the selection is
        // not yet set when setup() returns.
        StandIns.idleUntil(() -> chips.getSelectedProfile() != null);
        assertEquals("approvals", chips.getSelectedProfile().getUuid());
    }

    @Test
    public void pushWithoutMessageTypePostsNothing() {
        push("Plain", "{\"Other\":\"x\"}");
        // Custom JSON without MessageType and no custom data at all both post nothing.
        push("Bare", null);
        assertEquals(0, notifications.size());
    }

    @Test
    public void idsCycleOneToFiveSoTheSixthReplacesTheFirst() {
        // Six pushes go out and the ids run 1, 2, 3, 4, 5 and then wrap to 1.
        for (int i = 1; i <= 6; i++) push("P" + i, "{\"MessageType\":\"2\"}");
        assertEquals(5, notifications.size());
        // The sixth push reused id 1 and replaced P1, so only 5 notifications remain.
        assertEquals("P6", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("P5", notifications.getNotification(5).extras.getString(Notification.EXTRA_TITLE));
    }
}
