/*
 * Tests the task list that LocalDB caches: tasks saved with saveTasks are read back a page at a
 * time through getTasks, and the reported total and the order of task ids are checked. The chip,
 * the user's id, the search text, the tab (upcoming or past) and the offset are passed on as they
 * are, and a chip name becomes the uuid of a ProfileObject. Every task made here is active and
 * dated relative to the current time, so the upcoming or past tab depends only on the sign of its
 * hours.
 */
package zalrofen.b12.zalrofen.home;

import static org.junit.Assert.assertEquals;

import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.repository.local.LocalDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The rules of the cached task list: the filter of each chip, search, pages. */
@RunWith(RobolectricTestRunner.class)
public class LocalDBTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own LocalDB
     * instance.
     */
    private final LocalDB db = new LocalDB();

    /**
     * The due time is now plus hours × 3,600,000 ms, rounded. For example, hours 2 is two hours
     * ahead, and hours -1 is one hour ago, which puts the task on the past tab.
     */
    private static TaskObject task(String id, double hours, String createdBy, boolean approved, String text) {
        TaskObject task = new TaskObject();
        task.setTaskId(id);
        task.setName("Name " + id);
        task.setDescription(text);
        task.setCategoryName("Event");
        task.setTaskTime(new Date(System.currentTimeMillis() + Math.round(hours * 3600000)));
        task.setCreatedById(createdBy);
        task.setApproved(approved);
        task.setActive(true);
        return task;
    }

    /**
     * A null chip passes no profile at all. Any other chip is sent as a profile whose uuid is the
     * chip name. count is the total before paging, while the returned ids are only the page's ids,
     * in page order.
     */
    private List<String> ids(String chip, String myUuid, String search, boolean upcoming, int offset, int count) {
        ProfileObject profile = null;
        if (chip != null) {
            profile = new ProfileObject();
            profile.setUuid(chip);
        }
        HashMap<String, Object> page = db.getTasks(profile, myUuid, search, upcoming, offset).blockingGet();
        // The int is boxed to an Integer, so the stored count must itself be an Integer. A Long of
        // the same value would fail this check.
        assertEquals(count, page.get("count"));
        List<String> ids = new ArrayList<>();
        for (Object task : (List<?>) page.get("tasks")) ids.add(((TaskObject) task).getTaskId());
        return ids;
    }

    @Test
    public void eachChipFiltersActiveTasks() {
        // Deleted tasks and inactive tasks are expected to be missing under every chip.
        TaskObject deleted = task("deleted", 1, "me", true, "");
        deleted.setDeleted(true);
        TaskObject inactive = task("inactive", 1, "me", true, "");
        inactive.setActive(false);
        db.saveTasks(Arrays.asList(task("mineApproved", 1, "me", true, ""), task("otherPending", 2, "other", false, ""),
                task("otherApproved", 3, "other", true, ""), deleted, inactive)).blockingAwait();

        // With no chip, all three remaining tasks appear, soonest first: 1, 2, then 3 hours ahead.
        assertEquals(Arrays.asList("mineApproved", "otherPending", "otherApproved"), ids(null, null, null, true, 0, 3));
        // The "mine" chip keeps tasks whose createdById equals the myUuid argument.
        assertEquals(Arrays.asList("mineApproved"), ids("mine", "me", null, true, 0, 1));
        assertEquals(Arrays.asList("mineApproved", "otherApproved"), ids("approved", null, null, true, 0, 2));
        // "pending_approval" and "approvals" both give only the unapproved task.
        assertEquals(Arrays.asList("otherPending"), ids("pending_approval", null, null, true, 0, 1));
        assertEquals(Arrays.asList("otherPending"), ids("approvals", null, null, true, 0, 1));
    }

    @Test
    public void searchMatchesNameDescriptionOrCategoryIgnoringCaseWithinItsTab() {
        TaskObject category = task("category", 3, "me", true, "");
        category.setCategoryName("Field Trip");
        db.saveTasks(Arrays.asList(task("description", 1, "me", true, "Bring the Clay model"), category,
                task("name", 2, "me", true, ""), task("pastClay", -1, "me", true, "clay"),
                task("other", 4, "me", true, "nothing"))).blockingAwait();

        // The search ignores case. The past task pastClay also contains "clay", but the upcoming
        // tab leaves it out.
        assertEquals(Arrays.asList("description"), ids(null, null, "cLAY", true, 0, 1));
        assertEquals(Arrays.asList("pastClay"), ids(null, null, "CLAY", false, 0, 1));
        // Only the task with id "name" has the name "Name name", so the whole search string is
        // matched against the name.
        assertEquals(Arrays.asList("name"), ids(null, null, "NAME NAME", true, 0, 1));
        // The chip and the search both apply: "trip" matches the category "Field Trip" among
        // approved tasks.
        assertEquals(Arrays.asList("category"), ids("approved", null, "trip", true, 0, 1));
    }

    @Test
    public void pagesOfTenInTimeOrderWithTheTotal() {
        List<TaskObject> tasks = new ArrayList<>();
        // ua…uy are due 25 down to 1 hours ahead, so uy is the soonest. The three h tasks are past
        // tasks and are not counted on the upcoming tab.
        for (int i = 0; i < 25; i++) tasks.add(task("u" + (char) ('a' + i), 25 - i, "me", true, ""));
        for (int i = 0; i < 3; i++) tasks.add(task("h" + i, -1 - i, "me", true, ""));
        db.saveTasks(tasks).blockingAwait();

        assertEquals(Arrays.asList("uy", "ux", "uw", "uv", "uu", "ut", "us", "ur", "uq", "up"), ids(null, null, null, true, 0, 25));
        // Offset 20 leaves only the last 5 of the 25 tasks. The total stays 25.
        assertEquals(Arrays.asList("ue", "ud", "uc", "ub", "ua"), ids(null, null, null, true, 20, 25));
        // An offset past the end gives an empty page but the same total.
        assertEquals(Arrays.asList(), ids(null, null, null, true, 30, 25));
        // On the past tab the newest comes first: h0 was 1 hour ago, h2 was 3 hours ago.
        assertEquals(Arrays.asList("h0", "h1", "h2"), ids(null, null, null, false, 0, 3));
    }

    @Test
    public void copiesOfOneTaskAreOneKey() {
        // Two tasks with the same id but different times count as one set entry, so equals and
        // hashCode ignore the time.
        assertEquals(1, new HashSet<>(Arrays.asList(task("same", 1, "me", true, ""), task("same", 2, "me", true, ""))).size());
    }
}
