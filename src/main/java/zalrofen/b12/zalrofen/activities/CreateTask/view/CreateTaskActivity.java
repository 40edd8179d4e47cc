/*
 * Runs a task-creation flow in one container through four steps: details, recipients, due date and
 * summary. Each step is a fragment that receives the configuration as a Gson JSON string under
 * create_task_config. On start the activity injects the presenter, binds itself as the view and
 * asks for the configuration; setConfig then shows the details step. Each step calls back with its
 * data through setTaskDetails, setTaskRecipients or setTaskDueData. These validate the data, store
 * it on one shared TaskObject and, when moving forward, replace the container and push the step on
 * the back stack. submitTask hands the finished object to the presenter, and taskCreated returns
 * RESULT_OK.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskInterface;
import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.main.objects.local.ConfigurationItemObject;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.FileObject;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.root.App;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class CreateTaskActivity extends AppCompatActivity implements CreateTaskInterface.View {
    /**
     * Request code exposed for callers that start this screen for a result.
     */
    public static final int CREATE_TASK_REQUEST_CODE = 132;
    private CreateTaskDetailsFragment createTaskDetailsFragment;

    @Inject CreateTaskInterface.Presenter presenter;
    private View loadingView;
    private CreateTaskConfigurations config;
    /**
     * Created by setTaskDetails and filled in step by step. The later steps and submitTask use it
     * without creating it.
     */
    private TaskObject taskObject;
    private CreateTaskSummaryFragment createTaskSummaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_create_task);
        initToolbar();
        initViews();

        ((App) getApplication()).getComponent().inject(this);
        presenter.setView(this);

        presenter.getConfig();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadingView);
    }

    @Override
    public void showAlert(int msgId) {
        Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG).show();
    }

    /**
     * Both branches start a new screen and close every activity in this task, so the user cannot
     * return here.
     */
    @Override
    public void showNextView(boolean loggedIn) {
        if (loggedIn) {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
        }
    }

    /**
     * Left empty, so the back key does nothing here: it neither pops a step fragment nor closes
     * the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void showProgressBar() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean isProgressBarVisible() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showSessionExpiredAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> presenter.clearUser())
                .setCancelable(false)
                .show();
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finishAffinity();
    }

    @Override
    public void showAlert(String msgString) {
        Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void end() {
        finish();
    }

    @Override
    public void setConfig(CreateTaskConfigurations config) {
        this.config = config;

        //show details fragment
        showDetailsView();
    }

    private void showDetailsView() {
        // The first step is committed without addToBackStack, so it sits at the bottom of the step
        // stack.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        createTaskDetailsFragment = new CreateTaskDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String json = gson.toJson(config);
        args.putString("create_task_config", json);
        createTaskDetailsFragment.setArguments(args);
        transaction.replace(R.id.create_task_container, createTaskDetailsFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public void setTaskDetails(ConfigurationItemObject category, String title, String description, boolean urgent,
                               List<FileObject> attachments) {
        // Checks run in this order: category, title, description. The first one that fails shows
        // its message, and nothing is stored or shown next. Blank text, such as three spaces,
        // counts as empty.
        if (category == null) {
            showAlert(R.string.please_choose_category);
            return;
        }

        if (title.trim().isEmpty()) {
            showAlert(R.string.please_fill_title);
            return;
        }

        if (description.trim().isEmpty()) {
            showAlert(R.string.please_fill_description);
            return;
        }

        // An existing object is reused. Returning to this step overwrites the earlier details and
        // keeps any recipients or due date already set.
        if (taskObject == null)
            taskObject = new TaskObject();

        //set values
        taskObject.setCategoryId(Integer.parseInt(category.getValue()));
        // The line above requires the category value to be a numeric string; any other value
        // throws NumberFormatException.
        taskObject.setCategoryName(category.getText());
        taskObject.setName(title);
        taskObject.setDescription(description);
        // The plain description is also stored as the HTML form, without any conversion.
        taskObject.setDescriptionHTML(description);
        taskObject.setUrgent(urgent);

        //attachments
        ArrayList<String> images = new ArrayList<>();
        ArrayList<FileObject> imageFiles = new ArrayList<>();
        ArrayList<FileObject> videos = new ArrayList<>();
        ArrayList<FileObject> audios = new ArrayList<>();
        ArrayList<FileObject> files = new ArrayList<>();
        // Splits attachments by type string. A photo goes to the image files and, as its URL, to
        // the images list; video and audio go to their own lists; any other type goes to files.
        // For example, two photos and one attachment of another type give images 2, imageFiles 2
        // and files 1.
        for (FileObject attachment : attachments) {
            if (attachment.getType().equals("photo")) {
                imageFiles.add(attachment);
                images.add(attachment.getFileUrl());
            } else if (attachment.getType().equals("video")) {
                videos.add(attachment);
            } else if (attachment.getType().equals("audio")) {
                audios.add(attachment);
            } else {
                files.add(attachment);
            }
        }
        taskObject.setImages(images);
        taskObject.setImageFiles(imageFiles);
        taskObject.setAudios(audios);
        taskObject.setVideos(videos);
        taskObject.setFiles(files);

        taskObject.setOrgLogoUrl(getStaffOrgUrl());

        //show next fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        CreateTaskRecipientsFragment createTaskRecipientsFragment = new CreateTaskRecipientsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String json = gson.toJson(config);
        args.putString("create_task_config", json);
        createTaskRecipientsFragment.setArguments(args);
        transaction.replace(R.id.create_task_container, createTaskRecipientsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private String getStaffOrgUrl() {
        return presenter.getStaffOrgUrl();
    }

    /**
     * With isNext false the list is saved as given, even when empty, and no step is shown. An
     * empty list is refused only when moving forward.
     */
    public void setTaskRecipients(List<RecipientObject> recipientObjects, boolean isNext) {
        //if isNext and empty recipients, show alert
        if (isNext && recipientObjects.size() == 0) {
            showAlert(R.string.please_choose_recipients);
            return;
        }

        // Copied into a new ArrayList, so later changes to the caller's list do not reach the
        // task.
        ArrayList<RecipientObject> recipients = new ArrayList<>(recipientObjects);
        taskObject.setRecipients(recipients);

        //show due date fragment
        if (isNext) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            CreateTaskDueFragment createTaskDueFragment = new CreateTaskDueFragment();
            Bundle args = new Bundle();
            Gson gson = new Gson();
            String json = gson.toJson(config);
            args.putString("create_task_config", json);
            createTaskDueFragment.setArguments(args);
            transaction.replace(R.id.create_task_container, createTaskDueFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public void setTaskDueData(Calendar taskDueCalendar, ConfigurationItemObject remindValue, boolean isNext) {
        //if isNext and due null, show alert
        if (isNext && taskDueCalendar == null) {
            showAlert(R.string.please_pick_task_time);
            return;
        }

        // Compares epoch milliseconds with the current time, so a due time even one second in the
        // past is refused.
        if (isNext && taskDueCalendar.getTime().getTime() < new Date().getTime()) {
            showAlert(R.string.date_cant_be_past);
            return;
        }

        if (isNext && remindValue == null) {
            showAlert(R.string.please_pick_remind_time);
            return;
        }

        //set due date
        if (taskDueCalendar != null) {
            taskObject.setTaskTime(taskDueCalendar.getTime());
        }

        //set reminders
        if (remindValue != null) {
            ArrayList<Integer> reminders = new ArrayList<>();
            // Stores a single reminder, the remind value parsed as an int: value "30" gives the
            // list [30].
            reminders.add(Integer.parseInt(remindValue.getValue()));
            taskObject.setReminders(reminders);
        }

        //show next fragment
        if (isNext) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Kept in a field so setMessageCount can forward counts to it later.
            createTaskSummaryFragment = new CreateTaskSummaryFragment();
            Bundle args = new Bundle();
            Gson gson = new Gson();
            String json = gson.toJson(config);
            args.putString("create_task_config", json);
            // The summary step receives the TaskObject instance itself, while the configuration
            // still travels as JSON.
            createTaskSummaryFragment.setTaskObject(taskObject);
            createTaskSummaryFragment.setArguments(args);
            transaction.replace(R.id.create_task_container, createTaskSummaryFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public void submitTask() {
        presenter.createTask(taskObject);
    }

    @Override
    public void taskCreated() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showAlert(int resId, int code) {
        // Appends the numeric code after the message text, such as the message followed by " code
        // 500".
        Toast.makeText(this, getString(resId) + " code " + code, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setMessageCount(int msgCount) {
        // Counts that arrive before the summary step has been shown are dropped.
        if (createTaskSummaryFragment != null)
            createTaskSummaryFragment.setMessageCount(msgCount);
    }

    private void initToolbar() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // Only request codes 233 and 234 are handled; a result with any other code has no effect
        // here.
        switch (requestCode) {
            // document picker result
            case 234: {
                if (resultCode == RESULT_OK && i != null) {
                    List<String> docPaths = new ArrayList<>();
                    ArrayList<String> selectedDocs = i.getStringArrayListExtra("SELECTED_DOCS");
                    // The picked paths are copied into a fresh list before reaching the details
                    // fragment. Results that arrive while that fragment is null are dropped.
                    docPaths.addAll(selectedDocs);
                    if (createTaskDetailsFragment != null)
                        createTaskDetailsFragment.setChosenPaths("doc", docPaths);
                }
                break;
            }

            // photo picker result
            case 233: {
                if (resultCode == RESULT_OK && i != null) {
                    List<String> imagePaths = new ArrayList<>();
                    ArrayList<String> selectedPhotos = i.getStringArrayListExtra("SELECTED_PHOTOS");
                    imagePaths.addAll(selectedPhotos);
                    if (createTaskDetailsFragment != null)
                        createTaskDetailsFragment.setChosenPaths("photo", imagePaths);
                }
                break;
            }
        }
    }

    public TaskObject getTaskObject() {
        return taskObject;
    }

    public void requestMessageCount() {
        // Asks the presenter for the message count of the task as built so far.
        presenter.requestMessageCount(taskObject);
    }
}
