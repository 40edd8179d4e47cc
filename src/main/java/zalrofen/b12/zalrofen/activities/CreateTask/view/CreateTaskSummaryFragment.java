/*
 * Final review step of task creation: embeds a read-only TaskDetailsFragment showing the assembled
 * task and submits it through CreateTaskActivity on Next. setTaskObject must be called before the
 * view is created, because initViews hands taskObject to the child during onCreateView. For urgent
 * tasks onViewCreated asks the activity for a message count. That count comes back through
 * setMessageCount and is forwarded to the child.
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
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsFragment;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;

import com.google.gson.Gson;

public class CreateTaskSummaryFragment extends Fragment {

    private CreateTaskConfigurations config;

    private ImageButton backButton;
    private ImageButton closeButton;
    private Button nextButton;

    private TaskDetailsFragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_create_task_summary, container, false);

        Gson gson = new Gson();

        Bundle b = getArguments();
        String json = b.getString("create_task_config");

        config = gson.fromJson(json, CreateTaskConfigurations.class);

        initViews(v);

        return v;
    }

    /**
     * Supplied by the caller through setTaskObject. If it is null, the child receives null and no
     * message count is requested.
     */
    private TaskObject taskObject;

    public void setTaskObject(TaskObject object) {
        taskObject =  object;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only urgent tasks trigger the request. getActivity() is null if the fragment is
        // detached, hence the check.
        if (taskObject != null && taskObject.isUrgent()) {

            CreateTaskActivity activity = (CreateTaskActivity)getActivity();

            if (activity != null) {
                activity.requestMessageCount();
            }
        }
    }

    private void initViews(View v) {

        backButton = v.findViewById(R.id.backButton);
        closeButton = v.findViewById(R.id.closeButton);
        nextButton = v.findViewById(R.id.nextButton);

        nextButton.setOnClickListener(v1 -> {

            nextButtonPressed();
        });

        // Back only pops this step; the summary collects no input to hand back.
        backButton.setOnClickListener(v1 -> {

            getFragmentManager().popBackStack();
        });

        closeButton.setOnClickListener(v1 -> {

            showCloseAlert();
        });

        fragment = new TaskDetailsFragment();
        // Approval actions and approval status are both turned off for this preview.
        fragment.setAvailableForApprovals(false);
        fragment.setShowApprovalStatus(false);

        fragment.setTask(taskObject);

        getChildFragmentManager().beginTransaction().replace(R.id.reviewContainer, fragment).commit();
    }

    private void nextButtonPressed() {

        if (fragment != null) {
            ((CreateTaskActivity)getActivity()).submitTask();
        }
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
     * Does nothing if called before initViews has created the child.
     */
    public void setMessageCount(int messageCount) {

        if (fragment != null) {
            fragment.setMessageCount(messageCount);
        }
    }
}
