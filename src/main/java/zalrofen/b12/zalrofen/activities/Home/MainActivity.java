/*
 * Hosts the home screen: a two-page pager with tasks at position 0 and settings at position 1, a
 * bottom navigation bar that switches between them, and an add-task button shown only on the tasks
 * page. onCreate inflates the layout, wires the views and then selects the tasks item, which fires
 * the navigation listener. An isConnected flag, set through setIsConnected, decides whether the
 * button opens CreateTaskActivity and which tint it wears. A successful create result restarts the
 * whole screen.
 */
package zalrofen.b12.zalrofen.activities.Home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.CreateTask.view.CreateTaskActivity;
import zalrofen.b12.zalrofen.activities.Home.Settings.view.SettingsFragment;
import zalrofen.b12.zalrofen.activities.Home.Tasks.view.TasksFragment;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;
import zalrofen.b12.zalrofen.main.views.CustomViewPager;

public class MainActivity extends AppCompatActivity {

    public final static String SELECTED_TAB = "selected_tab";

    private FloatingActionButton addTaskButton;
    private BottomNavigationView bottomNavigationView;
    private CustomViewPager viewPager;

    private boolean isConnected = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font scale is adjusted before setContentView, so the layout is inflated after that
        // change.
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_main);

        // initViews must run first, because goToTasks relies on the navigation listener installed
        // here to show the button and move to page 0.
        initViews();
        goToTasks();
    }

    private void initViews() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        addTaskButton = findViewById(R.id.addTaskButton);
        addTaskButton.setOnClickListener(view -> addTaskButtonPressed());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new ViewPagerAdapter(getFragmentManager()));
        viewPager.setPagingEnabled(false);

        // Each selection keeps the add-task button in step with the page: visible on tasks, gone
        // on settings. Returning true for every item, including unknown ids that change nothing,
        // marks the tapped item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.tasks) {
                showAddTaskButton();
                goToTasksView();
            } else if (item.getItemId() == R.id.settings) {
                hideAddTaskButton();
                goToSettingsView();
            }

            return true;
        });
    }

    private void addTaskButtonPressed() {
        // While disconnected the button stays visible and tappable, but a tap is ignored; only its
        // gray tint signals the state.
        if (isConnected) {
            startActivityForResult(new Intent(this, CreateTaskActivity.class), CreateTaskActivity.CREATE_TASK_REQUEST_CODE);
        }
    }

    /**
     * Updates both the flag read on each tap and the button tint, so the two stay in step as long
     * as the flag is set only here.
     */
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
        toggleAddTaskButton(isConnected);
    }

    private void toggleAddTaskButton(boolean isConnected) {
        if (isConnected) {
            addTaskButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.default_blue_color)));
        } else {
            addTaskButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.default_gray_color)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("reached", "reached");
        // A task was created: restart the home screen from scratch
        if (requestCode == CreateTaskActivity.CREATE_TASK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity, so the fresh MainActivity replaces them instead of stacking on top. Any
            // other request code or result code leaves the screen as it is.
            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void showAddTaskButton() {
        addTaskButton.setVisibility(View.VISIBLE);
    }

    private void hideAddTaskButton() {
        addTaskButton.setVisibility(View.GONE);
    }

    private void goToTasks() {
        bottomNavigationView.setSelectedItemId(R.id.tasks);
    }

    private void goToTasksView() {
        viewPager.setCurrentItem(0, true);
    }

    private void goToSettingsView() {
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Page indexes here must match goToTasksView (0) and goToSettingsView (1). A getCount of 2
     * means the pager asks only for those two positions.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return new TasksFragment();
                }
                case 1: {
                    return new SettingsFragment();
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
