/*
 * Robolectric tests for ApprovalsFragment hosted in a bare Activity: approvals signs in the
 * approver, adds the fragment to a container with a generated id and waits for its first list. The
 * tests reuse HomeTest's helpers to search, tap, swipe and read ids. They check that a search
 * reloads from StandIns.server, that a row opens TaskDetailsActivity ready for approval, that a
 * deleted result removes the row, and that an expired session leads back to welcome.
 */
package zalrofen.b12.zalrofen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.StandIns;
import zalrofen.b12.zalrofen.activities.Home.approvals.view.ApprovalsFragment;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The approvals list, shown by no screen, attached here to a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so none depends on the sign-in or messages an earlier test left
        // behind.
        StandIns.restart();
    }

    private static Activity approvals() throws Exception {
        StandIns.signInAndWelcome(StandIns.APPROVER);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The fragment transaction places the fragment by container id, so the container needs
        // one; generateViewId supplies an id not used in this layout.
        container.setId(View.generateViewId());
        host.setContentView(container);
        // commitNow attaches the fragment synchronously, so its views exist before the wait below.
        host.getFragmentManager().beginTransaction().add(container.getId(), new ApprovalsFragment()).commitNow();
        // The approver's first approvals load holds these four ids, in this order.
        HomeTest.awaitIds(host, "T1003", "T1004", "T1006", "T1010");
        return host;
    }

    @Test
    public void listsServersApprovalsReloadsOnSearchOpensDetailsAndDropsDeleted() throws Exception {
        Activity host = approvals();
        assertEquals("Welcome Layla", ((TextView) host.findViewById(R.id.welcomeTextView)).getText().toString());
        // N1 exists only on the server, so its showing up after the search proves the search
        // fetches again; the query "zoo" still leaves all five, with N1 last.
        StandIns.server.addMessage(HomeTest.message("N1", 5));
        HomeTest.search(host, "zoo");
        HomeTest.awaitIds(host, "T1003", "T1004", "T1006", "T1010", "N1");

        // Position 1 is T1004; the details intent carries it as JSON in the task extra, named "Zoo
        // trip".
        Intent details = HomeTest.tap(host, 1);
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Zoo trip", new Gson().fromJson(details.getStringExtra("task"), TaskObject.class).getName());
        assertTrue(details.getBooleanExtra("available_for_approval", false));
        // Keeps the row's view from before the result, to click it while its removal is under way.
        View removed = ((RecyclerView) host.findViewById(R.id.tasksRecyclerView)).findViewHolderForAdapterPosition(1).itemView;
        shadowOf(host).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("task_id", "T1004").putExtra("task_deleted", true));
        removed.performClick(); // while its removal runs: ignored
        assertNull(shadowOf(host).getNextStartedActivity());
        // T1004 is gone and the rest keep their order.
        assertEquals(Arrays.asList("T1003", "T1006", "T1010", "N1"), HomeTest.ids(host));
    }

    @Test
    public void expiredSessionAsksAndRestartsAtWelcome() throws Exception {
        Activity host = approvals();
        // After the tokens expire, the refresh that swipeDown starts is the call that meets them.
        StandIns.server.expireAccessTokens();
        HomeTest.swipeDown(host);
        HomeTest.assertSessionExpiredRestarts(host);
    }
}
