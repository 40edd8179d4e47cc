/*
 * The create-task screen is driven as an approver whose configs were stored by the welcome chain.
 * It shows one step fragment at a time in create_task_container, and tests move through it by
 * clicking views in the current fragment and idling the main looper. Validation is read as the
 * latest toast. Uploads are fetched back from blob storage by URL to compare bytes, and the
 * created message is read from the server's list of sent messages. Some tests call activity or
 * fragment methods directly to reach one branch without the UI.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.StandIns;
import zalrofen.b12.zalrofen.activities.CreateTask.model.CreateTaskModel;
import zalrofen.b12.zalrofen.activities.CreateTask.presenter.CreateTaskPresenter;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskAttachmentsActivity;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskRecipientsFragment;
import zalrofen.b12.zalrofen.main.objects.local.ConfigurationItemObject;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.FileObject;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;
import zalrofen.b12.zalrofen.main.repository.api.ApiModule;
import zalrofen.b12.zalrofen.main.repository.api.ApiModule_ProvideProfileApiServiceFactory;
import zalrofen.b12.zalrofen.main.repository.local.LocalPreferences;
import zalrofen.b12.zalrofen.main.utils.SmsLengthCalculator;

import b12.b12.SchedulerProvider;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTaskTest {

    /**
     * Set by open() or directly by a test. The view helpers read the current step through it.
     */
    private CreateTaskActivity a;

    @Before
    public void setUp() throws Exception {
        StandIns.restart();
    }

    private void open() throws Exception {
        // signInAndWelcome stores the create-task config; with sign-in alone the screen closes, as
        // withoutSavedConfigAlertsAndCloses shows.
        StandIns.signInAndWelcome(StandIns.APPROVER);
        a = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // A condition that is always true makes idleUntil idle the main looper once and return. IO
        // work started by a click may still be running afterwards.
        StandIns.idleUntil(() -> true);
    }

    private View v(int id) {
        // Looks only inside the fragment now in the container, so an id resolves within the
        // current step.
        return a.getFragmentManager().findFragmentById(R.id.create_task_container).getView().findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Clicks Next and compares the toast it left, where null means the step passed with no toast.
     */
    private void next(String alert) {
        assertEquals(alert, alert(() -> click(v(R.id.nextButton))));
    }

    private Object step() {
        return a.getFragmentManager().findFragmentById(R.id.create_task_container).getClass();
    }

    private RecyclerView list(int id) {
        RecyclerView list = (RecyclerView) v(id);
        // A RecyclerView creates view holders only once laid out. Laying it out at 2000 by 2000 px
        // lets findViewHolderForAdapterPosition return rows.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        return list;
    }

    private List<FileObject> attachments() {
        return ((AttachmentsEditableAdapter) list(R.id.attachmentsRecyclerView).getAdapter()).getAttachments();
    }

    private FileObject attachment(String type) {
        for (FileObject file : attachments()) if (file.getType().equals(type)) return file;
        throw new AssertionError("no " + type);
    }

    private File file(String name, int size) throws Exception {
        File file = new File(a.getExternalFilesDir(null), name);
        // The content is zero-filled at the given size, since the upload checks compare only
        // lengths.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static byte[] blob(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return com.google.common.io.ByteStreams.toByteArray(in);
        }
    }

    /**
     * Sets January 1st of the current year plus yearsAhead, confirms it, then confirms the dialog
     * that opens next. So -1 gives a past date and 1 a future one.
     */
    private void pickDue(int yearsAhead) {
        click(v(R.id.fromLayout));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + yearsAhead, 0, 1);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    @Test
    public void createsUrgentTaskWithAttachmentsRecipientsAndDueDate() throws Exception {
        open();
        // With nothing filled, the first check to fail is the category.
        next("Please choose a category.");
        click(list(R.id.categoriesRecycler).findViewHolderForAdapterPosition(1).itemView);
        next("Please fill in the title.");
        ((EditText) v(R.id.titleText)).setText("Exam week");
        next("Please fill in the description.");
        click(v(R.id.urgentTaskButton));
        char[] description = new char[161];
        Arrays.fill(description, 'a');
        ((EditText) v(R.id.descriptionText)).setText(new String(description));
        // 161 GSM characters exceed one 160-character SMS, so the text splits into 153-character
        // parts: 2 × 153 = 306, and 306 − 161 = 145 left.
        assertEquals("2 SMS - (145) characters left", text(R.id.lengthText));

        // A photo through the gallery picker, a document, a video and an audio capture.
        File photo = new File(a.getExternalFilesDir(null), "board.jpg");
        // A real JPEG is written, so the uploaded blob can later be checked for the FF D8 start
        // marker.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(v(R.id.addAttachmentButton));
        // Chooser item 2 starts the gallery picker for a result, and its reply lists the photo's
        // path under SELECTED_PHOTOS.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // The document result is delivered straight to the activity, skipping a picker.
        a.onActivityResult(234, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Collections.singletonList(file("plan.pdf", 3000).getPath()))));
        CreateTaskDetailsFragment details = (CreateTaskDetailsFragment) a.getFragmentManager().findFragmentById(R.id.create_task_container);
        // Video and audio captures come back through the details fragment's own onActivityResult,
        // each as a file Uri.
        details.onActivityResult(CreateTaskDetailsFragment.REQUEST_CAPTURE_VIDEO, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("clip.mp4", 5000))));
        details.onActivityResult(CreateTaskDetailsFragment.REQUEST_RECORD_AUDIO, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("voice.aac", 2000))));
        // Uploads run on IO threads, so the test waits for all four rows and for the progress bar
        // to hide.
        StandIns.idleUntil(() -> attachments().size() == 4 && !a.isProgressBarVisible());
        assertEquals("4 attachments", text(R.id.numOfAttachmentsText));
        byte[] jpeg = blob(attachment("photo").getFileUrl());
        // The photo's recorded size must equal the uploaded blob's length, and the blob must still
        // begin as a JPEG.
        assertEquals(jpeg.length, Integer.parseInt(attachment("photo").getFileSize()));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(3000, blob(attachment("doc").getFileUrl()).length);
        assertEquals(5000, blob(attachment("video").getFileUrl()).length);
        // The audio gets an .mp3 name, while its 2000 bytes upload unchanged.
        assertTrue(attachment("audio").getFileName().endsWith(".mp3"));
        assertEquals(2000, blob(attachment("audio").getFileUrl()).length);
        int docRow = attachments().indexOf(attachment("doc"));
        View row = list(R.id.attachmentsRecyclerView).findViewHolderForAdapterPosition(docRow).itemView;
        // 3000 / 1024 = 2.93, which shows with one decimal as 2.9 KB.
        assertEquals("2.9 KB", ((TextView) row.findViewById(R.id.fileSizeText)).getText().toString());
        click(row);
        assertEquals(TaskAttachmentsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        String photoUrl = attachment("photo").getFileUrl();
        // The URLs are kept before the photo is removed, for the final payload check.
        String[] urls = {attachment("doc").getFileUrl(), attachment("video").getFileUrl(), attachment("audio").getFileUrl()};
        row = list(R.id.attachmentsRecyclerView).findViewHolderForAdapterPosition(attachments().indexOf(attachment("photo"))).itemView;
        click(row.findViewById(R.id.removeButton));
        click(row.findViewById(R.id.removeButton)); // again while its removal runs: ignored
        assertEquals("3 attachments", text(R.id.numOfAttachmentsText));
        assertEquals(3, attachments().size());
        // Valid details pass with no toast and move on to the recipients step.
        next(null);
        assertEquals(CreateTaskRecipientsFragment.class, step());

        next("Please choose the recipients.");
        ((SearchView) a.findViewById(R.id.searchView2)).setQuery("SARA", false);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recipientsRecyclerView)).getAdapter().getItemCount());
        RecyclerView recipients = (RecyclerView) a.findViewById(R.id.recipientsRecyclerView);
        recipients.measure(0, 0);
        recipients.layout(0, 0, 1000, 1000);
        click(recipients.findViewHolderForAdapterPosition(0).itemView);
        RecyclerView selected = (RecyclerView) a.findViewById(R.id.selectedRecipientsRecyclerView);
        selected.measure(0, 0);
        selected.layout(0, 0, 1000, 1000);
        View unselect = selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeButton);
        click(unselect);
        click(unselect); // again while its removal runs: ignored
        assertEquals(0, selected.getAdapter().getItemCount());
        // The recipient is selected again, so one selection has to survive going Back and forward.
        click(recipients.findViewHolderForAdapterPosition(0).itemView);
        // Back returns to the details step, and a later Next must restore the one selected
        // recipient.
        click(v(R.id.backButton));
        assertEquals(CreateTaskDetailsFragment.class, step());
        // the list of recipients went with its step
        assertFalse(a.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TaskRecipientsFragment));
        next(null);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.selectedRecipientsRecyclerView)).getAdapter().getItemCount());

        // With a recipient chosen the step passes, and the due step then refuses an empty date.
        next(null);
        next("Please pick the due date and time.");
        pickDue(-1);
        next("The date can't be in the past.");
        pickDue(1);
        next("Please pick when to remind.");
        click(v(R.id.remindSpinner));
        // Remind choice 1 later shows up in the created message as the reminder 60.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(v(R.id.nextButton));
        // The summary count appears after asynchronous work, hence the wait.
        StandIns.idleUntil(() -> a.findViewById(R.id.messageCountText).getVisibility() == View.VISIBLE);
        assertEquals("Total SMS count: 2", ((TextView) a.findViewById(R.id.messageCountText)).getText().toString());

        // The message count is taken before submitting, so the new message is found by index.
        int before = StandIns.server.messages().size();
        click(v(R.id.nextButton));
        // Submitting finishes the screen with RESULT_OK once the server has accepted the message.
        StandIns.idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<JsonObject> messages = StandIns.server.messages();
        assertEquals(before + 1, messages.size());
        JsonObject created = messages.get(before);
        assertEquals("Exam week", created.get("Name").getAsString());
        // s-201 is the recipient the SARA search found and selected.
        assertEquals("[\"s-201\"]", created.get("Individuals").toString());
        assertEquals("[60]", created.get("Reminders").toString());
        String[] lists = {"Files", "Videos", "Audios"};
        // Files, Videos and Audios each hold one entry whose URL matches the kept doc, video and
        // audio URLs, in that order.
        for (int i = 0; i < 3; i++) {
            assertEquals(urls[i], created.getAsJsonArray(lists[i]).get(0).getAsJsonObject().get("FileUrl").getAsString());
        }
        // The removed photo's URL must appear nowhere in the sent payload.
        assertFalse(created.toString().contains(photoUrl));
    }

    @Test
    public void withoutSavedConfigAlertsAndCloses() throws Exception {
        // Sign-in alone runs no welcome chain, so no create-task config is stored.
        StandIns.signIn(StandIns.APPROVER);
        a = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        assertEquals("The message settings are missing. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void expiredSessionOkOpensSignIn() throws Exception {
        open();
        // The alert is called directly instead of producing an expired session.
        a.showSessionExpiredAlert();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), StandIns.nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void closeButtonAsksFirst() throws Exception {
        open();
        // Close asks first. The negative button keeps the screen, and the positive one finishes
        // it.
        click(v(R.id.closeButton));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to discard this message?", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(a.isFinishing());
        click(v(R.id.closeButton));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachStepRefusesItsFirstMissingValue() throws Exception {
        open();
        // The step setters are called directly. Each call fills one more value and expects the
        // next missing one, so the order of the checks is pinned down.
        ConfigurationItemObject category = new LocalPreferences(a).getCreateTaskConfig().getCategories().get(0);
        List<FileObject> none = new ArrayList<>();
        // Blank strings count as missing title and description.
        assertEquals("Please choose a category.", alert(() -> a.setTaskDetails(null, " ", " ", false, none)));
        assertEquals("Please fill in the title.", alert(() -> a.setTaskDetails(category, " ", " ", false, none)));
        assertEquals("Please fill in the description.", alert(() -> a.setTaskDetails(category, "t", " ", false, none)));
        assertEquals("Please choose the recipients.", alert(() -> a.setTaskRecipients(new ArrayList<RecipientObject>(), true)));
        Calendar due = Calendar.getInstance();
        // One minute ago counts as past. Adding a day later makes the date future, so the remind
        // check is reached.
        due.add(Calendar.MINUTE, -1);
        assertEquals("Please pick the due date and time.", alert(() -> a.setTaskDueData(null, null, true)));
        assertEquals("The date can't be in the past.", alert(() -> a.setTaskDueData(due, null, true)));
        due.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals("Please pick when to remind.", alert(() -> a.setTaskDueData(due, null, true)));
        // Going back saves what there is, unchecked.
        assertEquals(null, alert(() -> a.setTaskDueData(null, null, false)));
    }

    /**
     * Resetting first makes a null result mean this step showed no toast, rather than an older
     * toast being read.
     */
    private static String alert(Runnable step) {
        ShadowToast.reset();
        step.run();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void smsPartsAndCharactersLeftAtBoundaries() {
        SmsLengthCalculator calc = new SmsLengthCalculator();
        String[] texts = {rep('a', 160), rep('a', 161), rep('a', 306), rep('a', 307), rep('ش', 70), rep('ش', 71), rep('{', 80), rep('{', 81)};
        int[] parts = new int[texts.length];
        int[] left = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = calc.getPartCount(texts[i]);
            left[i] = calc.getCharactersLeft(1000000, texts[i]);
        }
        // In GSM 7-bit text, 160 characters fit one part, and longer texts use 153 per part, so
        // 307 needs three. Arabic text allows 70 in one part, so 71 needs two. '{' counts twice,
        // so 81 of them make 162 and need two parts.
        assertArrayEquals(new int[]{1, 2, 2, 3, 1, 2, 1, 2}, parts);
        // Characters left: 306 − 161 = 145 and 3 × 153 − 307 = 152. Arabic parts hold 67, so 2 ×
        // 67 − 71 = 63, and 306 − 162 = 144 for the braces. Full parts leave 0.
        assertArrayEquals(new int[]{0, 145, 0, 152, 0, 63, 0, 144}, left);
        // With 1 as the first argument, a two-part text reports -1.
        assertEquals(-1, calc.getCharactersLeft(1, rep('a', 161)));
    }

    private static String rep(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void uploadsGoToTheContainerOfTheirType() throws Exception {
        open();
        // The containers are listed in the order doc, photo, audio, video, matching the types
        // array index by index.
        List<CreateTaskConfigurations.BlobContainer> containers = new LocalPreferences(a).getCreateTaskConfig().getBlobContainers();
        CreateTaskDetailsFragment details = (CreateTaskDetailsFragment) a.getFragmentManager().findFragmentById(R.id.create_task_container);
        String[] types = {"doc", "photo", "audio", "video"};
        for (int i = 0; i < types.length; i++) {
            // blockingGet waits for the upload and returns its blob URL, which must sit under that
            // container's SAS URI.
            String url = details.uploadFile(file("f" + i + ".bin", 10), types[i]).blockingGet();
            assertTrue(url, url.startsWith(containers.get(i).getSasUri() + "/"));
        }
        // A video picked in the gallery and an audio file picked as a document go by their own type.
        details.setChosenPaths("photo", Collections.singletonList(file("gallery.mp4", 10).getPath()));
        details.setChosenPaths("doc", Collections.singletonList(file("memo.aac", 10).getPath()));
        // setChosenPaths uploads asynchronously, hence the wait for both rows.
        StandIns.idleUntil(() -> attachments().size() == 2);
        // Index 3 is the video container and index 2 the audio one.
        assertTrue(attachment("video").getFileUrl().startsWith(containers.get(3).getSasUri() + "/"));
        assertTrue(attachment("audio").getFileUrl().startsWith(containers.get(2).getSasUri() + "/"));
    }

    @Test
    public void failedCreateShowsCodeOrNetworkMessageAndStays() throws Exception {
        open();
        a.setTaskDetails(new LocalPreferences(a).getCreateTaskConfig().getCategories().get(0), "t", "d", false, new ArrayList<>());
        // The server fails only the next create, with 500, and the toast must carry that code.
        StandIns.server.failNextCreate(500);
        a.submitTask();
        StandIns.idleUntil(() -> "Could not send the message. code 500".equals(ShadowToast.getTextOfLatestToast()));
        // A host that does not resolve is reported as no internet connection.
        useServer("http://no-such-host.invalid/");
        StandIns.idleUntil(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // Port 1 on the local machine gets the generic failure text, with no code.
        useServer("http://127.0.0.1:1/");
        StandIns.idleUntil(() -> "Could not send the message.".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three failures closes the screen.
        assertFalse(a.isFinishing());
    }

    /** The screen's presenter on another server URL (no network: a host that does not resolve), then submit. */
    private void useServer(String url) {
        a.presenter = new CreateTaskPresenter(new SchedulerProvider(), new CreateTaskModel(
                ApiModule_ProvideProfileApiServiceFactory.create(new ApiModule(url)).get(), new LocalPreferences(a), null));
        // setView ties the new presenter back to this activity, so its results reach the screen
        // before submitTask runs.
        a.presenter.setView(a);
        a.submitTask();
    }
}
