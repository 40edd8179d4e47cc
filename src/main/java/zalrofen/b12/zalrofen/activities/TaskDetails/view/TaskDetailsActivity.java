/*
 * Shows one task's details in a hosted fragment and hands the outcome back to the caller as an
 * activity result. The task comes either as JSON in the "task" extra or by the "task_id" extra. A
 * task ID is looked up locally through the presenter and, if not found there, requested from the
 * server when a "profile_id" extra is present; setTask later re-runs the same setup with the
 * loaded task. Delete, approve, mark-read and reminder actions go to the injected presenter, and
 * the activity implements the view callbacks the presenter uses for progress, alerts and session
 * expiry.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsInterface;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.ReminderObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.receivers.ReminderReceiver;
import zalrofen.b12.zalrofen.main.root.App;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public class TaskDetailsActivity extends AppCompatActivity implements TaskDetailsInterface.View, TaskDetailsFragment.ApproveListener {

    /**
     * Filled by the application component in onCreate; it must be set before setView and initTask,
     * both of which use it.
     */
    @Inject
    TaskDetailsInterface.Presenter presenter;
    private View loadingView;
    /**
     * Null until initTask parses it from the intent or setTask supplies it; menu actions check it
     * because they can be used before a task is loaded.
     */
    TaskObject taskObject;
    /**
     * Read from the intent with a default of false and passed on to the fragment, which uses it to
     * show or hide the approve controls.
     */
    private boolean isAvailableForApprovals;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_task_details);
        ((App) getApplication()).getComponent().inject(this);
        presenter.setView(this);

        // Looked up before initTask so that the progress callbacks and isProgressBarVisible have a
        // view to work with.
        loadingView = findViewById(R.id.loadingView);
        setToolbar();
        initTask();
    }


    /**
     * Sources are tried in order: the JSON extra, then a local lookup by ID, then a server
     * request. Only a resolved task builds the fragment and marks the task read.
     */
    private void initTask() {

        String taskObjectString = getIntent().getStringExtra("task");
        if (taskObjectString != null) {
            taskObject = new Gson().fromJson(taskObjectString, TaskObject.class);
        }

        String taskId = getIntent().getStringExtra("task_id");

        isAvailableForApprovals = getIntent().getBooleanExtra("available_for_approval", false);

        // With neither extra there is nothing to load: a toast is shown and the container stays
        // empty while the activity stays open.
        if (taskObject == null && taskId == null) {
            showAlert(R.string.task_not_found);
            return;
        } else {
            if (taskObject == null) {
                // A local lookup that may return null, in which case the server branch below is
                // taken.
                taskObject = presenter.getTaskById(taskId);
            }
            if (taskObject != null) {
                TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();
                taskDetailsFragment.setTask(taskObject);
                taskDetailsFragment.setApproveListener(this);
                taskDetailsFragment.setAvailableForApprovals(isAvailableForApprovals);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // replace rather than add, so that a second call through setTask swaps the
                // fragment instead of stacking another one.
                transaction.replace(R.id.container, taskDetailsFragment).commit();
                presenter.markRead(taskObject);
            } else {
                // Without a profile ID no request is made and no message is shown, leaving an
                // empty screen.
                String profileId = getIntent().getStringExtra("profile_id");
                if (profileId != null) {
                    presenter.getTaskFromServer(taskId, profileId);
                }
            }
        }
    }
    
    private void setToolbar() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * True when launched from a notification; the back paths then start WelcomeActivity so that
     * there is a screen to return to after this one finishes.
     */
    private boolean isFromNotification() {
        return getIntent().getBooleanExtra("is_from_notification", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_details_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is visible; the toolbar up button below does not
        // make this check.
        if (!isProgressBarVisible()) {
            if(isFromNotification()) {
                startActivity(new Intent(TaskDetailsActivity.this, WelcomeActivity.class));
            }
            goBack(taskObject, false, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                if(isFromNotification()) {
                    startActivity(new Intent(TaskDetailsActivity.this, WelcomeActivity.class));
                }
                goBack(taskObject, false, false);
                return true;
            case R.id.delete:
                deletePressed();
                return true;
            case R.id.alarm:
                alarmPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void goBack(TaskObject task, boolean wasDeleted, boolean wasApproved) {

        Intent intent = new Intent();
        if (task != null) {
            intent.putExtra("task_id", task.getTaskId());
            intent.putExtra("task_mark_read", task.isMarkRead());
        }
        intent.putExtra("task_approved", wasApproved);
        intent.putExtra("task_deleted", wasDeleted);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Asks for confirmation first; the presenter's deleteTask runs only on "yes", and nothing
     * happens before a task is loaded.
     */
    private void deletePressed() {
        if (taskObject != null) {
            new AlertDialog.Builder(TaskDetailsActivity.this)
                    .setTitle(R.string.delete_message)
                    .setMessage(R.string.delete_message_confirmation)
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> presenter.deleteTask(taskObject))
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                    }).show();
        }
    }

    private void alarmPressed() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TaskDetailsActivity.this);
        builder.setTitle(R.string.remind_me);
        builder.setItems(new CharSequence[]
                        {getString(R.string.remind_me_option_1),
                                getString(R.string.remind_me_option_2),
                                getString(R.string.remind_me_option_3)},
                (dialog, which) -> {
                    if (taskObject != null) {
                        switch (which) {
                            case 0: // 1 hour from now
                                // Example: chosen at 10:15, the reminder is set for 11:15 the same
                                // day.
                                scheduleAlarm(taskObject, new Date(new Date().getTime() + DateUtils.HOUR_IN_MILLIS));
                                break;

                            case 1: // due date at 8:00
                                // Keeps the due day and sets the hour to 08:00; seconds and
                                // milliseconds stay as they were in the due time. If 08:00 on that
                                // day has already passed, scheduleAlarm rejects it.
                                Date dateDue = taskObject.getTaskTime();
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(dateDue);
                                calendar.set(Calendar.HOUR_OF_DAY, 8);
                                calendar.set(Calendar.MINUTE, 0);
                                scheduleAlarm(taskObject, calendar.getTime());
                                break;

                            case 2: // other time
                                showDatePicker();
                                break;
                        }

                    }
                    
                });
        builder.create().show();
    }

    /**
     * Opens a date picker and then a time picker. Both start at the current moment and write into
     * one shared Calendar, so the seconds from when the picker opened are kept. The time picker is
     * in 12-hour mode.
     */
    private void showDatePicker() {

        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog dateDialog = new DatePickerDialog(TaskDetailsActivity.this, (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(year, monthOfYear, dayOfMonth);
            final TimePickerDialog timeDialog = new TimePickerDialog(TaskDetailsActivity.this, (view1, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                scheduleAlarm(taskObject, calendar.getTime());
            }, currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), false);
            timeDialog.show();
        }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    /**
     * Rejects any moment earlier than now with an alert; otherwise stores the reminder and
     * schedules it.
     */
    private void scheduleAlarm(TaskObject task, Date date) {
        // Compared in milliseconds against the current moment, so even a time one minute ago is
        // refused with a toast.
        if(date.getTime() < new Date().getTime()) {
            showAlert(R.string.date_cant_be_past);
            return;
        }
        ReminderObject reminder = new ReminderObject();
        reminder.setTaskId(task.getTaskId());
        reminder.setDate(date);
        // The reminder ID is the hash of the task ID, so every reminder for the same task gets the
        // same ID.
        reminder.setReminderId(task.getTaskId().hashCode());
        // The reminder is cached through the presenter before ReminderReceiver schedules it.
        presenter.cacheReminder(reminder);
        ReminderReceiver.schedule(this, reminder);
    }

    @Override
    public void showAlert(int alert) {
        Toast.makeText(this, getString(alert), Toast.LENGTH_LONG).show();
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
        // Used by onBackPressed to block leaving while a request is in progress.
        return (loadingView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void deleteTaskRequest(TaskObject task) {
        // Returns to the caller with the deleted flag set and the approved flag cleared.
        goBack(task, true, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showSessionExpiredAlert() {
        // Cannot be cancelled, so OK, which clears the stored user through the presenter, is the
        // only way out of this dialog.
        new AlertDialog.Builder(TaskDetailsActivity.this)
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    presenter.clearUser();
                }).setCancelable(false).show();
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(TaskDetailsActivity.this, WelcomeActivity.class));
        // finishAffinity finishes this activity and those below it with the same affinity, so the
        // freshly started WelcomeActivity is left.
        finishAffinity();
    }

    @Override
    public void setTask(TaskObject passedTask) {
        // Re-runs initTask with the task already set, so it builds the fragment and marks the task
        // read. A "task" extra in the intent would be parsed again and replace it.
        taskObject = passedTask;
        initTask();
    }

    @Override
    public void setMarkedRead() {
        if (taskObject != null) {
            taskObject.setMarkRead(true);
        }
    }

    @Override
    public void showAlert(int alert, int code) {
        // Same toast as showAlert, with the numeric code appended to the message.
        Toast.makeText(this, getString(alert) + " code " + code, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNextView(boolean markedRead) {
    }

    @Override
    public void onApprovePressed(TaskObject taskObject) {
        presenter.approveTask(taskObject);
    }
}
