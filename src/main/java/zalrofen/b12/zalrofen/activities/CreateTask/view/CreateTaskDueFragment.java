/*
 * Second step of task creation: lets the user pick a due date and time and a reminder option, then
 * hands both to CreateTaskActivity. onCreateView parses the step configuration from the arguments,
 * wires the views and fills the reminder spinner. onViewCreated then restores any values already
 * stored on the activity's TaskObject. The chosen moment lives in fromDate, which the pickers
 * write and updateLabels reads. Back and Next both pass fromDate and the selected reminder to
 * setTaskDueData and differ only in the boolean flag; Back also pops this step off the back stack.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.ConfigurationItemObject;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.views.Spinner.AwesomeSpinner;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreateTaskDueFragment extends Fragment {

    private CreateTaskConfigurations config;

    private ImageButton closeButton;
    private Button nextButton;
    private ImageButton backButton;

    private AwesomeSpinner remindSpinner;
    private LinearLayout fromLayout;
    private TextView fromDateText;
    private TextView fromTimeText;

    /**
     * Stays null until a saved task time is restored or the user completes the date dialog.
     * updateLabels must only run once it is set, and it can reach setTaskDueData still null.
     */
    private Calendar fromDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_create_task_due, container, false);

        Gson gson = new Gson();

        Bundle b = getArguments();
        // The arguments must hold this key, because config is dereferenced right afterwards in
        // setConfig.
        String json = b.getString("create_task_config");

        config = gson.fromJson(json, CreateTaskConfigurations.class);

        // initViews must run before setConfig, which needs remindSpinner to be bound.
        initViews(v);

        setConfig();

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restoring runs after onCreateView, so the spinner already holds the configured reminders
        // when a selection index is applied here.
        if (getActivity() != null) {

            TaskObject taskObject = ((CreateTaskActivity)getActivity()).getTaskObject();

            if (taskObject != null) {

                if (taskObject.getTaskTime() != null) {

                    if (fromDate == null) {
                        fromDate = Calendar.getInstance();
                    }

                    fromDate.setTime(taskObject.getTaskTime());

                    updateLabels();
                }

                if (taskObject.getReminders() != null && taskObject.getReminders().size() > 0) {

                    // Only the first stored reminder is restored, since the spinner holds a single
                    // choice.
                    int reminderTime = taskObject.getReminders().get(0);

                    List<ConfigurationItemObject> configureReminders = config.getReminders();

                    for (int i = 0; i < configureReminders.size(); i++) {

                        // Each configured value must be an integer string, or parsing throws
                        // NumberFormatException. Example: a stored reminder of 30 selects the
                        // first item whose value is "30". With no match the spinner keeps its
                        // current selection.
                        int configuredTime = Integer.valueOf(configureReminders.get(i).getValue());

                        if (configuredTime == reminderTime) {

                            remindSpinner.setSelection(i);

                            break;
                        }
                    }

                }
            }
        }
    }

    private void initViews(View view) {

        closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> {

            showCloseAlert();
        });

        nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v -> {

            nextButtonPressed();
        });

        // Back hands over the current values with the false flag before popping the step, while
        // Next passes true.
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {

            ((CreateTaskActivity)getActivity()).setTaskDueData(fromDate, (ConfigurationItemObject) remindSpinner.getSelectedObject(), false);

            getFragmentManager().popBackStack();
        });

        remindSpinner = view.findViewById(R.id.remindSpinner);

        fromLayout = view.findViewById(R.id.fromLayout);
        fromDateText = view.findViewById(R.id.fromDateText);
        fromTimeText = view.findViewById(R.id.fromTimeText);

        List<ConfigurationItemObject> emptyItems = new ArrayList<>();

        // Starts with an empty list. setConfig swaps in the configured reminders right after
        // initViews returns, so only the hint settings made here carry over.
        ArrayAdapter<ConfigurationItemObject> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, emptyItems);

        remindSpinner.setAdapter(adapter, ContextCompat.getColor(getActivity(), R.color.default_black_color));
        remindSpinner.setHintSize(14);
        remindSpinner.setHintColor(ContextCompat.getColor(getActivity(), R.color.default_seperator_color));
        remindSpinner.setOnSpinnerItemClickListener((position, itemAtPosition) -> {


        });

        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fromLayoutPressed();
            }
        });
    }

    private void fromLayoutPressed() {

        // Captured once when the layout is tapped. It seeds the date dialog and later gives the
        // time dialog its starting hour and minute.
        Calendar myCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {

            // A fresh instance discards any earlier pick. Until the time dialog answers, fromDate
            // keeps the current hour, minute and seconds on the chosen day. If that dialog is
            // dismissed, the labels still show the previous value.
            fromDate = Calendar.getInstance();
            fromDate.set(year, monthOfYear, dayOfMonth);

            // The false argument gives a 12-hour clock, matching the "hh:mm aa" label.
            TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), (timePicker, selectedHour, selectedMinute) -> {

                fromDate.set(Calendar.HOUR_OF_DAY, selectedHour);
                fromDate.set(Calendar.MINUTE, selectedMinute);

                updateLabels();

            }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false);
            mTimePicker.show();

        };

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Needs fromDate to be non-null. Locale.US keeps digits and the AM/PM marker in English
     * whatever the device locale. Example: day 5 of March at hour 14, minute 7 gives a date label
     * starting "05/03/" and the time label "02:07 PM".
     */
    private void updateLabels() {

        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
        fromDateText.setText(dateFormatter.format(fromDate.getTime()));

        String timeFormat = "hh:mm aa";
        SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat, Locale.US);
        fromTimeText.setText(timeFormatter.format(fromDate.getTime()));
    }

    private void setConfig() {

        // Replaces the empty adapter from initViews. The order of items here defines the indexes
        // that onViewCreated selects by.
        ArrayAdapter<ConfigurationItemObject> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, config.getReminders());

        remindSpinner.setAdapter(adapter, ContextCompat.getColor(getActivity(), R.color.default_black_color));
    }

    /**
     * Passes the true flag. If no date was chosen, a null fromDate is passed through as it is.
     */
    private void nextButtonPressed() {

        ((CreateTaskActivity)getActivity()).setTaskDueData(fromDate, (ConfigurationItemObject) remindSpinner.getSelectedObject(), true);
    }

    /**
     * The No button has an empty handler, so it only dismisses the dialog. Yes finishes the whole
     * host activity, which ends the creation flow.
     */
    private void showCloseAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.close_task_title)
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {

                    getActivity().finish();
                })
                .setNegativeButton(getString(R.string.no), (dialog, which) -> {

                });

        builder.show();
    }

}
