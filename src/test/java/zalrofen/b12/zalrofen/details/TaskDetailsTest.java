/*
 * Robolectric tests of TaskDetailsActivity covering read marking, approval, deletion, the
 * not-found case and reminders. Static helpers reach the API server directly through a freshly
 * built ApiService, cache the server's tasks into LocalDB, and open the activity with a task_id
 * and an optional available_for_approval extra. Other helpers drive the reminder menu's dialogs
 * and read back the result extras (task_id, task_mark_read, task_approved, task_deleted), cached
 * reminders and scheduled alarms. Apart from the not-found test, each test signs in and caches
 * tasks before calling open, because the screen reads the task from LocalDB and the token from
 * LocalPreferences.
 */
package zalrofen.b12.zalrofen.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.StandIns;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.repository.api.*;
import zalrofen.b12.zalrofen.main.repository.local.LocalDB;
import zalrofen.b12.zalrofen.main.repository.local.LocalPreferences;
import zalrofen.b12.zalrofen.main.root.*;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** One task's details, approval, deletion and reminders. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared state before every test; sign-in happens inside each test, because the
        // account differs (APPROVER or TEACHER).
        StandIns.restart();
    }

    /**
     * Builds a new ApiService from the Dagger-generated factory on every call, so the tests query
     * the server independently of the activity's own component.
     */
    static ApiService api() {
        return ApiModule_ProvideProfileApiServiceFactory.create(new ApiModule("http://127.0.0.1:8089/")).get();
    }

    static String token() {
        // Reads the access token that sign-in stored in LocalPreferences and formats it as a
        // header, so it is only usable after signInAndWelcome.
        return ApiHelper.getAuthorizationHeader(new LocalPreferences(StandIns.context()).getAccessToken());
    }

    /** Signs in, runs the welcome chain (my profile stored) and caches the server's tasks as the sync does. */
    static void cacheTasks(String email) throws Exception {
        StandIns.signInAndWelcome(email);
        // blockingGet and blockingAwait make the fetch and the save finish before the method
        // returns, so the rows exist when a test opens the activity.
        new LocalDB().saveTasks(api().getAllTasks(token(), "d", null).blockingGet()).blockingAwait();
    }

    static List<String> approvalIds() {
        List<String> ids = new ArrayList<>();
        // Asks the server each time, so a call made after an approval reflects the server's new
        // state.
        for (TaskObject task : api().getMessagesForApproval(token()).blockingGet()) ids.add(task.getTaskId());
        return ids;
    }

    static TaskDetailsActivity open(String taskId, boolean approvable) {
        Intent intent = new Intent(StandIns.context(), TaskDetailsActivity.class).putExtra("task_id", taskId);
        // Left out for non-approvable opens, where the approve button is expected to stay hidden.
        if (approvable) intent.putExtra("available_for_approval", true);
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets time pass and draws frames, so that animations (the sliding panel) settle. */
    static void frames(Activity activity) {
        // The bitmap is only a drawing target; 40 rounds of 25 ms advance the looper clock by 1000
        // ms in total, drawing a frame after each step.
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    static Bundle result(Activity activity) {
        // Every read of the result asserts RESULT_OK, so a test that reads it twice checks the
        // code twice.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getExtras();
    }

    static ReminderObject reminder(String taskId) {
        // Linear scan of the cached reminders that returns the first one for the task, or null
        // when none is stored.
        for (ReminderObject reminder : new LocalDB().getCachedReminders()) {
            if (reminder.getTaskId().equals(taskId)) return reminder;
        }
        return null;
    }

    static AlarmManager alarms(Activity activity) {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    /** "Remind me", an option, and for the third a date (y, m, d) and a time (h, min). */
    static void remindMe(Activity activity, int option, int... when) {
        // Options are list indexes: 0 and 1 need no picker, while 2 goes through the date and then
        // the time dialog. Months are zero based, as in Calendar, and the looper is idled after
        // each confirmation so the next dialog exists.
        shadowOf(activity).clickMenuItem(R.id.alarm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        if (option < 2) return;
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when[0], when[1], when[2]);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when[3], when[4]);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder time stored for T1001 once it is no longer the last one; the one alarm is set to it. */
    static long reminderAfter(Activity activity, long last) {
        // A previously stored reminder stays until it is replaced, so the wait is for a time
        // different from last; with last = 0, any stored reminder qualifies. The one-alarm check
        // shows that a new reminder replaces the earlier alarm instead of adding a second one.
        StandIns.idleUntil(() -> reminder("T1001") != null && reminder("T1001").getDate().getTime() != last);
        long time = reminder("T1001").getDate().getTime();
        assertEquals(1, shadowOf(alarms(activity)).getScheduledAlarms().size());
        assertEquals(time, shadowOf(alarms(activity)).peekNextScheduledAlarm().triggerAtTime);
        return time;
    }

    @Test
    public void opensCachedTaskReportsItReadAndReturnsIt() throws Exception {
        cacheTasks(StandIns.APPROVER);
        // Opened without the approval extra, so the approve button must be gone.
        TaskDetailsActivity activity = open("T1001", false);
        assertEquals("Science fair", text(activity, R.id.titleText));
        assertEquals("2 recipients", text(activity, R.id.numOfRecipientsText));
        assertEquals("3 attachments", text(activity, R.id.numOfAttachmentsText));
        assertEquals(View.GONE, activity.findViewById(R.id.approveButton).getVisibility());
        // Marking read happens in the background, so the test polls LocalDB rather than checking
        // right away.
        StandIns.idleUntil(() -> new LocalDB().getTaskById("T1001").isMarkRead());
        JsonObject update = StandIns.server.records("UpdateTask").get(0).getAsJsonObject();
        assertEquals("T1001", update.get("TaskId").getAsString());
        assertTrue(update.get("MarkRead").getAsBoolean());
        // The update must carry the UUID of the signed-in account as the server reports it.
        assertEquals(StandIns.server.account(StandIns.APPROVER).getAsJsonObject("Account").get("UUID"), update.get("UUID"));

        // Going back sets the result that result() then reads.
        activity.onBackPressed();
        Bundle extras = result(activity);
        assertEquals("T1001", extras.getString("task_id"));
        assertTrue(extras.getBoolean("task_mark_read"));
        assertFalse(extras.getBoolean("task_approved") || extras.getBoolean("task_deleted"));
    }

    @Test
    public void approvesTaskAndTheApprovalsListLosesIt() throws Exception {
        cacheTasks(StandIns.APPROVER);
        assertTrue(approvalIds().contains("T1003"));
        TaskDetailsActivity activity = open("T1003", true);
        activity.findViewById(R.id.approveButton).performClick();
        // Approval completes in the background, and the activity finishes only on success.
        StandIns.idleUntil(activity::isFinishing);
        assertTrue(result(activity).getBoolean("task_approved"));
        assertEquals("T1003", result(activity).getString("task_id"));
        assertFalse(approvalIds().contains("T1003"));
        assertTrue(new LocalDB().getTaskById("T1003").isApproved());
    }

    @Test
    public void pastDueTaskIgnoresApproveTaps() throws Exception {
        cacheTasks(StandIns.APPROVER);
        // T1010 is past due but still approvable, so the button is shown in grey and taps must be
        // ignored.
        TaskDetailsActivity activity = open("T1010", true);
        View approve = activity.findViewById(R.id.approveButton);
        assertEquals(View.VISIBLE, approve.getVisibility());
        assertEquals(activity.getColor(R.color.default_gray_color), ((ColorDrawable) approve.getBackground()).getColor());
        approve.performClick();
        // Real time plus an idle give any background request a chance to run. The task is then
        // shown to remain untouched: the activity is not finishing, loading is hidden and the
        // server still lists T1010 for approval.
        StandIns.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertTrue(approvalIds().contains("T1010"));
    }

    @Test
    public void withoutTaskShowsNotFoundAndBackCarriesNoId() {
        // Built with no intent at all, so there is no task_id to load.
        Activity activity = Robolectric.buildActivity(TaskDetailsActivity.class).setup().get();
        assertEquals("Message not found", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        Bundle extras = result(activity);
        assertFalse(extras.containsKey("task_id"));
        assertFalse(extras.getBoolean("task_deleted") || extras.getBoolean("task_approved"));
    }

    @Test
    public void deletesAfterConfirming() throws Exception {
        cacheTasks(StandIns.APPROVER);
        TaskDetailsActivity activity = open("T1002", false);
        shadowOf(activity).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(activity::isFinishing);
        assertEquals("Message deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(result(activity).getBoolean("task_deleted"));
        assertEquals("T1002", result(activity).getString("task_id"));
        // After deletion, the local row must be gone as well.
        assertNull(new LocalDB().getTaskById("T1002"));
    }

    @Test
    public void firedReminderNotificationReopensTheTask() throws Exception {
        cacheTasks(StandIns.APPROVER);
        TaskDetailsActivity activity = open("T1001", false);
        remindMe(activity, 0);
        reminderAfter(activity, 0);
        // The shadow AlarmManager only records alarms, so the test fires this one by sending its
        // PendingIntent.
        shadowOf(alarms(activity)).getNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing must both post the notification and remove the stored reminder.
        StandIns.idleUntil(() -> shadowOf(notifications).size() == 1 && reminder("T1001") == null);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Science fair", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent is rebuilt into an activity, as a tap would.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        TaskDetailsActivity reopened = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
        assertEquals("Science fair", text(reopened, R.id.titleText));
        reopened.onBackPressed();
        // Back from the reopened screen starts WelcomeActivity and still returns the task id.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertEquals("T1001", result(reopened).getString("task_id"));
    }

    @Test
    public void remindersAtTheirThreeTimes() throws Exception {
        cacheTasks(StandIns.APPROVER);
        TaskDetailsActivity activity = open("T1001", false);
        long before = System.currentTimeMillis();
        remindMe(activity, 0);
        long inAnHour = reminderAfter(activity, 0);
        // Option 0 is one hour ahead: with before = t, the stored time must fall between t +
        // 3600000 and the current time + 3600000.
        assertTrue(inAnHour >= before + 3600000L && inAnHour <= System.currentTimeMillis() + 3600000L);

        // Option 1 is 08:00 on the task's day. Only hour and minute are overwritten, so the exact
        // match shows the stored time keeps the task's seconds and milliseconds.
        Calendar expected = Calendar.getInstance();
        expected.setTime(new LocalDB().getTaskById("T1001").getTaskTime());
        expected.set(Calendar.HOUR_OF_DAY, 8);
        expected.set(Calendar.MINUTE, 0);
        remindMe(activity, 1);
        long atEight = reminderAfter(activity, inAnHour);
        assertEquals(expected.getTimeInMillis(), atEight);

        // set(y, m, d, h, min) leaves the seconds and milliseconds of the earlier value, so the
        // check divides by 60000 and compares whole minutes, here 15 January 2030 at 09:30 local
        // time.
        expected.set(2030, Calendar.JANUARY, 15, 9, 30);
        remindMe(activity, 2, 2030, Calendar.JANUARY, 15, 9, 30);
        assertEquals(expected.getTimeInMillis() / 60000, reminderAfter(activity, atEight) / 60000);
    }

    @Test
    public void pastReminderTimesAreRefused() throws Exception {
        cacheTasks(StandIns.APPROVER);
        TaskDetailsActivity activity = open("T1007", false); // due two days ago
        // 08:00 on a day two days gone is already past, so option 1 must be refused.
        remindMe(activity, 1);
        assertEquals("The date can't be in the past.", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the next check can only pass on a new toast.
        ShadowToast.reset();
        remindMe(activity, 2, 2020, Calendar.MARCH, 1, 10, 0);
        assertEquals("The date can't be in the past.", ShadowToast.getTextOfLatestToast());
        // Gives any background save time to run, then checks that neither a reminder nor an alarm
        // exists.
        StandIns.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reminder("T1007"));
        assertTrue(shadowOf(alarms(activity)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void approveErrorsShowHttpCodeOrNoConnection() throws Exception {
        cacheTasks(StandIns.TEACHER); // no approve permission: the stand-in answers 403
        TaskDetailsActivity activity = open("T1003", true);
        activity.findViewById(R.id.approveButton).performClick();
        StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The error toast includes the HTTP status code.
        assertEquals("Could not approve the message. code 403", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());

        // Offline: screens opened from now on reach the API through a host name that does not resolve.
        App app = (App) StandIns.context();
        // The private component field is replaced by reflection with a component whose ApiModule
        // points at an unresolvable host.
        Field component = App.class.getDeclaredField("component");
        component.setAccessible(true);
        component.set(app, DaggerApplicationComponent.builder().applicationModule(new ApplicationModule(app))
                .apiModule(new ApiModule("http://offline.invalid/")).build());
        // Cleared so the wait below ends on the new toast and not on the earlier 403 one.
        ShadowToast.reset();
        TaskDetailsActivity offline = open("T1003", true);
        offline.findViewById(R.id.approveButton).performClick();
        StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
    }
}
