/*
 * Robolectric tests that open a task's details and follow what tapping its parts starts: image
 * attachments lead to TaskImagesActivity, other files to TaskAttachmentsActivity, the recipients
 * row to TaskRecipientsActivity, and a description link to WebActivity. Each test caches the
 * approver's tasks, opens a task with TaskDetailsTest's open, then builds the next activity from
 * the intent Robolectric captured. The static helpers tap an attachment row, drive the sliding
 * share panel and read the newest DownloadManager request, so save and share can be checked the
 * same way in each viewer. One test drives the three list adapters directly, outside any screen.
 */
package zalrofen.b12.zalrofen.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zalrofen.b12.zalrofen.details.TaskDetailsTest.*;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.StandIns;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.*;
import zalrofen.b12.zalrofen.main.objects.local.FileObject;

import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What the details screen opens: images, other attachments, recipients, links. */
@RunWith(RobolectricTestRunner.class)
public class TaskViewersTest {

    @Before
    public void setUp() throws Exception {
        // Runs TaskDetailsTest's own setup on a throwaway instance, so these tests start from the
        // same state as the details tests.
        new TaskDetailsTest().setUp();
    }

    /** Taps the attachment row at the position and returns the screen it starts. */
    static Intent tapAttachment(Activity details, int position) {
        ((RecyclerView) details.findViewById(R.id.attachmentsRecyclerView)).getChildAt(position).performClick();
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // removes and returns the oldest one, or null when the click started nothing.
        return shadowOf(details).getNextStartedActivity();
    }

    /** Opens the sliding panel with the share menu item and taps one of its buttons (0 save, 1 share). */
    static void panelButton(Activity activity, int button) {
        shadowOf(activity).clickMenuItem(R.id.share);
        // Lets the panel animation run; the assertion below fails if the panel has not finished
        // expanding.
        frames(activity);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The panel's second child is the button row, so the 0 save and 1 share indexes follow
        // that row's child order.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        ((ViewGroup) panel.getChildAt(1)).getChildAt(button).performClick();
        // Lets the click's work run before the caller inspects downloads, toasts or started
        // activities.
        frames(activity);
    }

    /**
     * Count minus one picks the request enqueued last, which is the one the latest save button
     * produced.
     */
    static DownloadManager.Request lastDownload(Activity activity) {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
    }

    @Test
    public void photoOpensPagerAtItsIndexThenSavesAndShares() throws Exception {
        // Caches the approver's tasks first, so open can read the task from them.
        cacheTasks(StandIns.APPROVER);
        String url = "http://127.0.0.1:10000/devstoreaccount1/photo/hall-map.jpg";

        // Position 1 is T1001's second attachment row; the extra tells the pager to start on that
        // image.
        Intent intent = tapAttachment(open("T1001", false), 1);
        assertEquals(1, intent.getIntExtra("selected_image_index", -1));
        // setup runs create, start and resume, so the pager is laid out before its position is
        // read.
        TaskImagesActivity images = Robolectric.buildActivity(TaskImagesActivity.class, intent).setup().get();
        RecyclerView pager = images.findViewById(R.id.imageRecyclerView);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The pager holds both images but shows the tapped one, index 1, first.
        assertEquals(1, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());

        panelButton(images, 0);
        // Without the storage permission, save only requests it; the next line checks that no
        // download was enqueued yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(images).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf((DownloadManager) images.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        shadowOf(images.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant by hand; 0 in the results array is PackageManager.PERMISSION_GRANTED,
        // and the download starts from this callback.
        images.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(Uri.parse(url), shadowOf(lastDownload(images)).getUri());
        // The saved file keeps the url's last segment as its name and goes under a Download
        // directory.
        assertTrue(shadowOf(lastDownload(images)).getDestination().getPath().endsWith("/Download/hall-map.jpg"));
        assertEquals("Downloading photo…", ShadowToast.getTextOfLatestToast());

        while (shadowOf(images).getNextStartedActivity() != null) ; // the permission request
        // With earlier started intents drained, the intent awaited below can only come from the
        // share button.
        panelButton(images, 1);
        // Picasso hands the loaded picture over after a delay, so the clock must move.
        StandIns.idleUntil(() -> {
            // Each poll advances the main looper 100 ms; peek leaves the intent queued for the
            // read below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(images).peekNextStartedActivity() != null;
        });
        Intent chooser = shadowOf(images).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a content uri under the app's provider rather than the download url, so
        // the shared picture is the one already loaded.
        assertEquals("content://zalrofen.b12.zalrofen.provider/pictures/hall-map.jpg", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void documentAndAudioOpenInViewerSaveAndShare() throws Exception {
        cacheTasks(StandIns.APPROVER);
        // T1009 has two attachments, the audio file first and the pdf second, matching the table
        // below.
        TaskDetailsActivity details = open("T1009", false);
        String base = "http://127.0.0.1:10000/devstoreaccount1/";
        // Each row holds the file name, the url that save and open use, and the url the WebView
        // loads: audio loads as is, the pdf through the Google Docs viewer with the file url
        // appended.
        String[][] files = {{"librarian-note.mp3", base + "audio/librarian-note.mp3", base + "audio/librarian-note.mp3"},
                {"book-list.pdf", base + "doc/book-list.pdf", "https://docs.google.com/gview?embedded=true&url=" + base + "doc/book-list.pdf"}};
        for (int i = 0; i < files.length; i++) {
            // Tapping row i starts the viewer for file i; details stays open for both rounds.
            TaskAttachmentsActivity viewer = Robolectric.buildActivity(TaskAttachmentsActivity.class, tapAttachment(details, i)).setup().get();
            WebView web = viewer.findViewById(R.id.webView);
            assertEquals(files[i][2], shadowOf(web).getLastLoadedUrl());

            // Granted before saving, so save enqueues at once with no permission round trip.
            shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            panelButton(viewer, 0);
            assertEquals(Uri.parse(files[i][1]), shadowOf(lastDownload(viewer)).getUri());
            assertTrue(shadowOf(lastDownload(viewer)).getDestination().getPath().endsWith("/Download/" + files[i][0]));
            assertEquals("Downloading file…", ShadowToast.getTextOfLatestToast());

            // In this viewer button 1 starts ACTION_VIEW on the raw file url rather than a share
            // chooser.
            panelButton(viewer, 1);
            Intent view = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(files[i][1]), view.getData());

            // Two history entries give the WebView a page to go back to, so the first home press
            // goes back a page and only the second finishes the activity.
            shadowOf(web).pushEntryToHistory(files[i][2]);
            shadowOf(web).pushEntryToHistory("https://docs.google.com/next");
            shadowOf(viewer).clickMenuItem(android.R.id.home);
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(viewer.isFinishing());
            shadowOf(viewer).clickMenuItem(android.R.id.home);
            assertTrue(viewer.isFinishing());
        }
    }

    @Test
    public void recipientsRowOpensReadOnlyList() throws Exception {
        cacheTasks(StandIns.APPROVER);
        TaskDetailsActivity details = open("T1009", false);
        // The recipients row starts TaskRecipientsActivity, which is built here from the captured
        // intent.
        details.findViewById(R.id.recipientsLayout).performClick();
        Activity recipients = Robolectric.buildActivity(TaskRecipientsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView list = recipients.findViewById(R.id.recipientsRecyclerView);
        // T1009 has two recipients, a group and one person, shown in this order.
        assertEquals(2, list.getChildCount());
        assertEquals("All teachers", ((TextView) list.getChildAt(0).findViewById(R.id.recipientNameText)).getText().toString());
        assertEquals("Sara Khalil", ((TextView) list.getChildAt(1).findViewById(R.id.recipientNameText)).getText().toString());
        // Hidden checkboxes and a hidden search view mean the list opened from details is read
        // only.
        assertFalse(list.getChildAt(0).findViewById(R.id.recipientcheckBox).isShown());
        assertFalse(recipients.findViewById(R.id.searchView2).isShown());
        shadowOf(recipients).clickMenuItem(android.R.id.home);
        assertTrue(recipients.isFinishing());
    }

    @Test
    public void attachmentAndImageListsGivenANewListShowJustThatList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The click listeners do nothing; the test checks binding only.
        AttachmentsAdapter attachments = new AttachmentsAdapter((position, file) -> { }, activity);
        ImagesAdapter images = new ImagesAdapter((position, url) -> { }, activity);
        ThumbnailsAdapter thumbnails = new ThumbnailsAdapter((position, url) -> { }, activity, 50);
        String photo = "http://127.0.0.1:10000/devstoreaccount1/photo/hall-map.jpg";
        List<RecyclerView> lists = new ArrayList<>();
        // Each adapter gets its own RecyclerView with a LinearLayoutManager, so measure and layout
        // can bind its rows.
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(attachments, images, thumbnails)) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            lists.add(list);
        }
        // Sizes go 2 then 1, so the second round hands each adapter a shorter list than it already
        // holds.
        for (int size = 2; size > 0; size--) {
            List<FileObject> files = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                FileObject file = new FileObject();
                file.setFileName("f" + i + ".pdf");
                file.setFileSize("10");
                file.setType("doc");
                files.add(file);
            }
            attachments.addThumbnails(files);
            // nCopies repeats the same photo url size times.
            images.addImageUrls(Collections.nCopies(size, photo));
            thumbnails.addThumbnails(Collections.nCopies(size, photo));
            for (RecyclerView list : lists) {
                // binds the rows that the list believes it holds
                list.measure(0, 0);
                // A 1000 by 2000 box has room for every row, so after layout position 0 must have
                // a bound holder.
                list.layout(0, 0, 1000, 2000);
                assertNotNull(list.findViewHolderForAdapterPosition(0));
            }
        }
    }

    @Test
    public void linkInDescriptionOpensWebActivity() throws Exception {
        String link = "https://example.org/science-fair";
        // Adds T2001 to StandIns.server before caching, with an HTML description holding one link;
        // JsonParser reads the unquoted keys and values leniently.
        StandIns.server.addMessage(new JsonParser().parse("{TaskId: T2001, Name: 'Fair link', DueInHours: 24, CreatedById: '"
                + "6f1d2c3a-0b4e-4a51-9d7e-2a8c1f0e5b01', DescriptionHTML: '<p>See <a href=" + link + ">the fair</a></p>'}").getAsJsonObject());
        cacheTasks(StandIns.APPROVER);

        TaskDetailsActivity details = open("T2001", false);
        WebView description = details.findViewById(R.id.descriptionView);
        // The description reaches the WebView through loadData with the anchor intact.
        assertTrue(shadowOf(description).getLastLoadData().data.contains("<a href=" + link + ">"));
        // What the WebView does when the link is tapped.
        assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, link));
        // shouldOverrideUrlLoading returning true keeps the WebView from loading the link itself;
        // details instead starts an activity carrying it in the url extra.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(link, intent.getStringExtra("url"));
        // WebActivity loads that url into its own WebView.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
