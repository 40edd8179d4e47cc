/*
 * Recipients step of task creation: shows an editable TaskRecipientsFragment child filled from the
 * configuration's recipient list, with recipients already stored on the activity's TaskObject
 * preselected. The configuration is parsed afresh from the "create_task_config" argument on each
 * onCreateView, so selection flags start from the JSON state every time. Back and Next read the
 * child's current selection and pass it to setTaskRecipients with false and true respectively.
 * Back then pops this step.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskRecipientsFragment;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;

import com.google.gson.Gson;

import java.util.List;

public class CreateTaskRecipientsFragment extends Fragment {

    private CreateTaskConfigurations config;

    private ImageButton backButton;
    private ImageButton closeButton;
    private Button nextButton;

    /**
     * Created in initViews, so it is set before any button can be pressed.
     */
    private TaskRecipientsFragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_create_task_recipients, container, false);

        Gson gson = new Gson();

        Bundle b = getArguments();
        String json = b.getString("create_task_config");

        config = gson.fromJson(json, CreateTaskConfigurations.class);

        initViews(v);

        return v;
    }

    private void initViews(View v) {

        backButton = v.findViewById(R.id.backButton);
        closeButton = v.findViewById(R.id.closeButton);
        nextButton = v.findViewById(R.id.nextButton);

        nextButton.setOnClickListener(v1 -> {

            nextButtonPressed();
        });

        backButton.setOnClickListener(v1 -> {

            if (fragment != null) {
                ((CreateTaskActivity)getActivity()).setTaskRecipients(fragment.getSelectedRecipients(), false);
            }

            getFragmentManager().popBackStack();
        });

        closeButton.setOnClickListener(v1 -> {

            showCloseAlert();
        });

        // A new child is built on each view creation. The replace below swaps out any previous
        // child in the container.
        fragment = new TaskRecipientsFragment();
        fragment.setEditable(true);

        if (getActivity() != null) {

            TaskObject taskObject = ((CreateTaskActivity)getActivity()).getTaskObject();

            if (taskObject != null) {
                List<RecipientObject> savedRecipients = taskObject.getRecipients();

                if (savedRecipients != null && savedRecipients.size() > 0) {

                    // Matching is by id equality. For each saved recipient only the first config
                    // entry with the same id is flagged, and saved ids absent from the config are
                    // ignored. Example: saved ids 4 and 9 against a config holding only 4 marks
                    // just 4.
                    for (RecipientObject savedRecipient : savedRecipients) {
                        for (RecipientObject recipient : config.getRecipients()) {

                            if (savedRecipient.getId().equals(recipient.getId())) {
                                recipient.setSelected(true);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Must follow the preselection loop so that the child receives the flagged objects.
        fragment.setRecipients(config.getRecipients());

        getChildFragmentManager().beginTransaction().replace(R.id.recipientsContainer, fragment).commit();
    }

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

    /**
     * Unlike Back, Next leaves the back stack as it is.
     */
    private void nextButtonPressed() {

        if (fragment != null) {
            ((CreateTaskActivity)getActivity()).setTaskRecipients(fragment.getSelectedRecipients(), true);
        }
    }
}
