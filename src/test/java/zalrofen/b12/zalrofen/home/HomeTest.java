/*
 * Robolectric tests for MainActivity and its task list against StandIns.server, reset by
 * StandIns.restart before each test. home signs in an account, builds the activity and waits until
 * the first sync fills the list. The static helpers read ids, tap rows, search, swipe to refresh,
 * toggle the network and check the session-expired dialog, and ApprovalsTest reuses them. Updates
 * arrive asynchronously, so the tests wait through StandIns.idleUntil and frames, which advances
 * the main looper. The tests cover page switching, chips, the upcoming and history lists, refresh
 * with paging, offline behaviour, results from details and row reuse while a logo is still
 * loading.
 */
package zalrofen.b12.zalrofen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.StandIns;
import zalrofen.b12.zalrofen.activities.CreateTask.view.CreateTaskActivity;
import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Home.Tasks.view.TasksAdapter;
import zalrofen.b12.zalrofen.activities.Home.approvals.view.ApprovalsAdapter;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.repository.local.LocalDB;
import zalrofen.b12.zalrofen.main.repository.local.LocalPreferences;
import zalrofen.b12.zalrofen.main.views.CustomViewPager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home and its task list against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The approver's upcoming list after the first sync, in screen order; several tests expect the
     * list to come back to it.
     */
    static final List<String> UPCOMING = Arrays.asList("T1006", "T1002", "T1003", "T1001", "T1004", "T1005");

    @Before
    public void setUp() throws Exception {
        StandIns.restart();
    }

    /** Home signed in as the account, once its first sync is on the list. */
    static MainActivity home(String email, Intent intent) throws Exception {
        StandIns.signInAndWelcome(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for any item at all; a lone loading row would also count.
        StandIns.idleUntil(() -> !ids(main).isEmpty());
        return main;
    }

    /** Task ids of the list on screen; "..." for the loading row. */
    static List<String> ids(Activity activity) {
        // Reads the adapter, not the views, so rows scrolled off screen are included too.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.tasksRecyclerView)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only TasksAdapter and ApprovalsAdapter are handled; any other adapter fails the
            // cast.
            TaskObject task = adapter instanceof TasksAdapter ? ((TasksAdapter) adapter).getItemAt(i) : ((ApprovalsAdapter) adapter).getItemAt(i);
            // A pagination row becomes "...", so tests can assert where the loading row sits.
            ids.add(task.isPagination() ? "..." : task.getTaskId());
        }
        return ids;
    }

    /**
     * Assumes the home list's TasksAdapter; on the approvals list the cast fails.
     */
    static TaskObject row(Activity activity, int position) {
        return ((TasksAdapter) ((RecyclerView) activity.findViewById(R.id.tasksRecyclerView)).getAdapter()).getItemAt(position);
    }

    static int unreadDot(Activity activity, int position) {
        // Lets layout run first, so the row at the position has a bound holder whose dot can be
        // read, giving View.VISIBLE or View.GONE.
        frames();
        RecyclerView list = activity.findViewById(R.id.tasksRecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.unreadImage).getVisibility();
    }

    static void awaitIds(Activity activity, String... ids) {
        // Waits until the ids equal exactly these, in order; an extra, missing or misplaced row
        // keeps it waiting.
        StandIns.idleUntil(() -> ids(activity).equals(Arrays.asList(ids)));
    }

    /** Lets frames (layout, scrolling) run. */
    static void frames() {
        // Runs posted work and animations due within the next 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void swipeDown(Activity activity) {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a pull-down gesture would.
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    static Intent tap(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.tasksRecyclerView);
        // Scrolls first so the row is laid out and has a holder to click.
        list.scrollToPosition(position);
        frames();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void search(Activity activity, String text) {
        SearchView searchView = activity.findViewById(R.id.searchView);
        // Expands the search view, then setQuery with submit true sends the query as if the user
        // had entered it.
        searchView.setIconified(false);
        searchView.setQuery(text, true);
    }

    static void network(Activity activity, boolean on) {
        // On sets a connected wifi network; off sets no active network at all.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
        // Sends the system connectivity broadcast, so receivers in the app see the change.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frames();
    }

    /** The server's session-expired answer: the dialog, whose OK clears the user and opens welcome. */
    static void assertSessionExpiredRestarts(Activity activity) {
        // Waits specifically for a support-library AlertDialog, since the latest dialog could be
        // of another kind.
        StandIns.idleUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.session_expired_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), StandIns.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // After OK no user config is left in LocalPreferences.
        assertNull(new LocalPreferences(activity).getUserConfig());
    }

    /**
     * Builds a server message owned by the approver; dueInHours sets its due offset, and a
     * negative value, as in the refresh test, gives a due time in the past.
     */
    static JsonObject message(String id, double dueInHours) {
        JsonObject message = new JsonObject();
        message.addProperty("TaskId", id);
        message.addProperty("Name", "Message " + id);
        message.addProperty("DueInHours", dueInHours);
        // CreatedById is the approver's UUID, read from the server's account record.
        message.addProperty("CreatedById", StandIns.server.account(StandIns.APPROVER).getAsJsonObject("Account").get("UUID").getAsString());
        return message;
    }

    private static List<String> chips(Activity activity) {
        // Lets layout run first, so the chips are present as children; the names are read in
        // screen order.
        frames();
        RecyclerView profiles = activity.findViewById(R.id.profilesRecyclerView);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < profiles.getChildCount(); i++) chips.add(((TextView) profiles.getChildAt(i).findViewById(R.id.categoryName)).getText().toString());
        return chips;
    }

    @Test
    public void homeSwitchesPagesAndAddButtonOpensCreateUnlessOffline() throws Exception {
        MainActivity main = home(StandIns.APPROVER, null);
        CustomViewPager pager = main.findViewById(R.id.container);
        View add = main.findViewById(R.id.addTaskButton);
        // The pager does not intercept a touch down, so a swipe does not switch pages; the buttons
        // below do.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        main.findViewById(R.id.settings).performClick();
        // Settings is page 1 and hides the add button; tasks is page 0 and shows it again.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, add.getVisibility());
        main.findViewById(R.id.tasks).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, add.getVisibility());

        network(main, false);
        // Offline, the add button is tinted the default gray and a click on it starts nothing.
        assertEquals(ContextCompat.getColor(main, R.color.default_gray_color), add.getBackgroundTintList().getDefaultColor());
        add.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        network(main, true);
        add.performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateTaskActivity.class.getName(), create.getComponent().getClassName());
        // A successful create result restarts home: a new MainActivity starts and this one
        // finishes.
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void approverSeesWelcomeChipsUpcomingHistoryAndSearch() throws Exception {
        MainActivity main = home(StandIns.APPROVER, null);
        assertEquals(UPCOMING, ids(main));
        assertEquals("Welcome Layla", ((TextView) main.findViewById(R.id.welcomeTextView)).getText().toString());
        // The approver sees two chips, in this order.
        assertEquals(Arrays.asList("Mine", "Approvals"), chips(main));
        // the first sync stored the deleted and the inactive message, then removed them
        assertNull(new LocalDB().getTaskById("T1011"));
        // Neither id is in the local store after the first sync.
        assertNull(new LocalDB().getTaskById("T1012"));
        main.findViewById(R.id.history).performClick();
        // History shows these four in this order.
        awaitIds(main, "T1010", "T1008", "T1007", "T1009");
        main.findViewById(R.id.upcoming).performClick();
        StandIns.idleUntil(() -> ids(main).equals(UPCOMING));
        // The query leaves T1002 as the only row.
        search(main, "FRACTIONS");
        awaitIds(main, "T1002");
        // Closing the search brings back the full upcoming list.
        main.findViewById(R.id.search_close_btn).performClick();
        StandIns.idleUntil(() -> ids(main).equals(UPCOMING));
    }

    @Test
    public void teacherSeesApprovedAndPendingChipsAndEmptyText() throws Exception {
        MainActivity main = home(StandIns.TEACHER, null);
        // The teacher's first list holds only these two tasks.
        assertEquals(Arrays.asList("T1003", "T1004"), ids(main));
        assertEquals(Arrays.asList("Approved", "Pending approval"), chips(main));
        ((RecyclerView) main.findViewById(R.id.profilesRecyclerView)).getChildAt(0).performClick();
        // Tapping the first chip, Approved, empties the list and shows the no-upcoming text.
        TextView empty = main.findViewById(R.id.noUpcomingMessagesText);
        StandIns.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_upcoming_messages), empty.getText().toString());
        assertTrue(ids(main).isEmpty());
    }

    @Test
    public void refreshBringsChangesDropsDeletedAndExpiredAndPagesByTen() throws Exception {
        MainActivity main = home(StandIns.APPROVER, null);
        // Twelve new messages, N10 to N21, due 210 to 221 hours ahead; the ids below show them
        // after the existing upcoming tasks.
        for (int i = 10; i < 22; i++) StandIns.server.addMessage(message("N" + i, 200 + i));
        // OLD is due 24 × 31 = 744 hours in the past; the refresh must drop it from the local
        // store.
        StandIns.server.addMessage(message("OLD", -24 * 31));
        StandIns.server.deleteMessage("T1006");
        // dropped here only: with the last-update mark sent, the unchanged T1001 does not come back
        new LocalDB().deleteRemovedTasks(Arrays.asList("T1001")).blockingAwait();
        swipeDown(main);
        // T1006 and T1001 are gone; the first page is ten tasks (four old, six new) followed by
        // the loading row.
        awaitIds(main, "T1002", "T1003", "T1004", "T1005", "N10", "N11", "N12", "N13", "N14", "N15", "...");
        StandIns.idleUntil(() -> new LocalDB().getTaskById("OLD") == null);

        RecyclerView list = main.findViewById(R.id.tasksRecyclerView);
        // Scrolling to position 10, the loading row, fetches the next page, which brings N16 to
        // N21 and ends the list without a loading row.
        list.scrollToPosition(10);
        frames();
        awaitIds(main, "T1002", "T1003", "T1004", "T1005", "N10", "N11", "N12", "N13", "N14", "N15",
                "N16", "N17", "N18", "N19", "N20", "N21");
    }

    @Test
    public void offlineShowsBannerAndToastOnRefreshUntilBack() throws Exception {
        MainActivity main = home(StandIns.APPROVER, null);
        View banner = main.findViewById(R.id.notConnectedText);
        network(main, false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Refreshing offline only shows the toast; the list keeps the upcoming ids.
        swipeDown(main);
        assertEquals(main.getString(R.string.not_connected_to_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(UPCOMING, ids(main));
        network(main, true);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void expiredSessionOnSyncAsksAndRestartsAtWelcome() throws Exception {
        MainActivity main = home(StandIns.APPROVER, null);
        // The next server call after this meets expired tokens.
        StandIns.server.expireAccessTokens();
        swipeDown(main);
        assertSessionExpiredRestarts(main);
    }

    @Test
    public void tappedTaskOpensDetailsAndItsResultUpdatesTheRow() throws Exception {
        MainActivity main = home(StandIns.APPROVER, null);
        // Row 0 is T1006, which the approver may still approve.
        Intent details = tap(main, 0);
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("T1006", details.getStringExtra("task_id"));
        assertTrue(details.getBooleanExtra("available_for_approval", false));
        assertFalse(tap(main, 1).getBooleanExtra("available_for_approval", false)); // T1002 is approved

        // T1006 starts unread, so its dot is visible.
        assertEquals(View.VISIBLE, unreadDot(main, 0));
        // A mark-read result updates the row in place and hides its dot.
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("task_id", "T1006").putExtra("task_mark_read", true));
        assertTrue(row(main, 0).isMarkRead());
        assertEquals(View.GONE, unreadDot(main, 0));
        Intent third = tap(main, 2);
        // An approved result for T1003 marks row 2 approved.
        shadowOf(main).receiveResult(third, Activity.RESULT_OK, new Intent().putExtra("task_id", "T1003").putExtra("task_approved", true));
        assertTrue(row(main, 2).isApproved());
        // A deleted result for T1006 removes its row; the others keep their order.
        shadowOf(main).receiveResult(tap(main, 0), Activity.RESULT_OK, new Intent().putExtra("task_id", "T1006").putExtra("task_deleted", true));
        List<String> left = Arrays.asList("T1002", "T1003", "T1001", "T1004", "T1005");
        assertEquals(left, ids(main));
        // all were on one page: scrolling to the end asks for no page past the rows left
        ((RecyclerView) main.findViewById(R.id.tasksRecyclerView)).scrollToPosition(4);
        frames();
        // The sleep gives any page request that scrolling set off time to be answered before the
        // list is checked again.
        StandIns.sleep(500);
        frames();
        assertEquals(left, ids(main));
    }

    @Test
    public void reusedRowDropsTheLogoStillLoadingForItsLastTask() throws Exception {
        MainActivity main = home(StandIns.APPROVER, null);
        // Two rows from the first sync; the second loses its logo url.
        TaskObject withLogo = row(main, 0), without = row(main, 1);
        without.setOrgLogoUrl(null);
        // Fresh adapters with no RecyclerView, so holders are created and bound by hand.
        TasksAdapter tasks = new TasksAdapter(task -> { }, main);
        tasks.addTasks(0, Arrays.asList(withLogo, without));
        ApprovalsAdapter approvals = new ApprovalsAdapter(task -> { }, main);
        approvals.addTasks(0, Arrays.asList(withLogo, without));
        byte[] jpeg = Files.readAllBytes(Paths.get("stubs/standin/placeholder.jpg"));
        // A local socket on a free port serves the logo; accept waits at most 2000 ms.
        try (ServerSocket slow = new ServerSocket(0)) {
            slow.setSoTimeout(2000);
            for (RecyclerView.Adapter adapter : Arrays.<RecyclerView.Adapter>asList(tasks, approvals)) {
                // The adapter's hashCode gives each round its own url, so the second round does
                // not reuse the first one's.
                withLogo.setOrgLogoUrl("http://127.0.0.1:" + slow.getLocalPort() + "/logo" + adapter.hashCode() + ".jpg");
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), adapter.getItemViewType(0));
                adapter.onBindViewHolder(holder, 0); // its logo is on the way
                adapter.onBindViewHolder(holder, 1); // the row now shows a task without one
                // If the load was cancelled before reaching the socket, accept times out and the
                // empty catch lets the test go on; otherwise the full jpeg is sent.
                try (Socket client = slow.accept()) {
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    client.getOutputStream().write(jpeg);
                } catch (SocketTimeoutException cancelledBeforeSent) {
                }
                // Twenty rounds of frames and 20 ms sleeps give a late image time to reach the
                // view.
                for (int i = 0; i < 20; i++) {
                    frames();
                    StandIns.sleep(20);
                }
                ImageView logo = holder.itemView.findViewById(R.id.taskImage);
                // A RoundedBitmapDrawable here would mean the previous task's logo landed on the
                // row that now shows the logo-less task.
                assertFalse(logo.getDrawable() instanceof RoundedBitmapDrawable);
            }
        }
    }

    @Test
    public void approvalsPushOpensTheListOnTheApprovalsChip() throws Exception {
        // SELECTED_TAB set to approvals opens home on the approvals chip.
        MainActivity main = home(StandIns.APPROVER, new Intent(StandIns.context(), MainActivity.class).putExtra(MainActivity.SELECTED_TAB, "approvals"));
        // The approvals chip shows these three, in this order.
        awaitIds(main, "T1006", "T1003", "T1004");
        Intent details = tap(main, 1);
        assertTrue(details.getBooleanExtra("available_for_approval", false));
        // approved there, it leaves this chip
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("task_id", "T1003").putExtra("task_approved", true));
        // T1003 leaves the list and the other two keep their order.
        assertEquals(Arrays.asList("T1006", "T1004"), ids(main));
    }
}
