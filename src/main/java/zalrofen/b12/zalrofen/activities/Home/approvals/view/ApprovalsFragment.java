/*
 * Runs the approvals screen: a task list backed by ApprovalsAdapter, swipe-to-refresh, a search
 * box and upcoming/history tabs. The presenter is injected in onViewCreated, given this view and
 * asked for data, and it answers through updateTasks with a page of tasks, that page's start index
 * and the total count. updateTasks clears the list for the first page, drops the old trailing
 * loading row, appends the page, and adds a new loading row while the total is larger than the
 * list. The scroll listener asks for more when the user nears the end and isLoading is false.
 * Tapping a task opens the details screen for a result, and a result reporting a deletion removes
 * the matching rows.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsInterface;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.root.App;

import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

public class ApprovalsFragment extends Fragment implements ApprovalsInterface.View, ApprovalsAdapter.TasksAdapterOnClickHandler {
    /**
     * Package-private so the members injector can assign it; it stays null until the inject call
     * in onViewCreated.
     */
    @Inject
    ApprovalsInterface.Presenter presenter;
    private TextView welcomeTextView;
    private TextView noMessagesToApproveText;
    private TextView upcomingText;
    private TextView historyText;
    private RecyclerView tasksRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    private ApprovalsAdapter approvalsAdapter;
    /**
     * Updated by the scroll listener on each scroll event.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Set through setIsLoading and cleared in updateTasks; while true the scroll listener requests
     * nothing.
     */
    private boolean isLoading;
    /**
     * True while the adapter's last item is the loading row appended by updateTasks.
     */
    private boolean hasPagination;
    private View loadingView;
    private String searchText = "";
    private boolean isUpcoming = true;
    /**
     * More data is requested once the last visible row is within this many rows of the end.
     */
    private int visibleThreshold = 5;
    /**
     * Total task count from the latest updateTasks call, compared with the adapter size to decide
     * whether more pages exist.
     */
    int count = 0;
    /**
     * Matched in onActivityResult to pick out results from the task details screen.
     */
    private static final int TASK_DETAILS_REQUEST_CODE = 132;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approvals, container, false);
        // initViews must run first, because setupSearchView uses searchView and welcomeTextView,
        // which it looks up.
        initViews(view);
        setupSearchView();

        return view;
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.loadingView);
        welcomeTextView = view.findViewById(R.id.welcomeTextView);
        searchView = view.findViewById(R.id.searchView);
        noMessagesToApproveText = view.findViewById(R.id.noMessagesToApproveText);
        upcomingText = view.findViewById(R.id.upcoming);
        historyText = view.findViewById(R.id.history);
        tasksRecyclerView = view.findViewById(R.id.tasksRecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        approvalsAdapter = new ApprovalsAdapter(this, getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        tasksRecyclerView.setLayoutManager(layoutManager);
        tasksRecyclerView.setHasFixedSize(true);
        tasksRecyclerView.setAdapter(approvalsAdapter);


        tasksRecyclerView.addOnScrollListener(onScrollListener);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add and remove animations last 1000 ms each.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        tasksRecyclerView.setItemAnimator(itemAnimator);



        // A refresh empties the list, hides the empty message and resets the search before asking
        // for the current tab's data; updateTasks stops the spinner when data arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> {
                approvalsAdapter.clear();
                noMessagesToApproveText.setVisibility(View.INVISIBLE);
                closeSearchBar();
                presenter.refreshData(isUpcoming);
                });
        upcomingText.setOnClickListener(v -> setUpcoming(true));
        historyText.setOnClickListener(v -> setUpcoming(false));
    }

    private void setUpcoming(boolean isUpcoming){
        // Tapping the tab that is already active does nothing.
        if(this.isUpcoming != isUpcoming) {
            this.isUpcoming = isUpcoming;
            boolean isSearching = false;
            if (searchText.length() > 0) {
                isSearching = true;
            }
            if(this.isUpcoming){
                upcomingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                historyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_seperator_color));
            }else {
                upcomingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_seperator_color));
                historyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            }

            presenter.getData();
        }
    }
    private void setupSearchView(){
        try {
            // Expanding the search hides the welcome line; closeSearchBar shows it again.
            searchView.setOnSearchClickListener(v -> welcomeTextView.setVisibility(View.GONE));
            searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The query is kept in searchText and the data is reloaded; returning false
                    // leaves the SearchView's default submit handling in place.
                    searchText = query;

                    presenter.getData();
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone triggers no search; only a submit does.
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // The close button's listener is replaced so that closing also clears searchText and
        // reloads the data.
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(v -> {
            closeSearchBar();
            presenter.getData();
        });
        // The screen starts with the search collapsed and searchText empty.
        closeSearchBar();
    }

    private void closeSearchBar() {
        searchText = "";
        // Collapses only an expanded search view.
        if (!searchView.isIconified())
            searchView.onActionViewCollapsed();
        welcomeTextView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((App) getActivity().getApplication()).getComponent().inject(this);
        presenter.setView(this);
        presenter.getData();
    }

    @Override
    public void showAlert(int message) {
        Toast.makeText(getActivity(),getString(message),Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNextView(boolean showNavigationView) {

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
    public void updateTasks(List<TaskObject> tasks, int nextIndex, int count) {

        // A start index of 0 marks a first page, which replaces the list rather than extending it.
        if(nextIndex == 0){
            approvalsAdapter.clear();
            noMessagesToApproveText.setVisibility(View.INVISIBLE);
            hasPagination = false;
        }
        isLoading = false;
        // For later pages the previous trailing loading row is removed before the new tasks are
        // appended after the real items.
        if(nextIndex > 0)
        try{
            TaskObject lastMessageObject = approvalsAdapter.getItemAt(approvalsAdapter.getItemCount()-1);
            if(lastMessageObject.isPagination()) {
                approvalsAdapter.remove(approvalsAdapter.getItemCount()-1);
                hasPagination = false;
            }
        }catch (NullPointerException | ArrayIndexOutOfBoundsException e){

        }
        this.count = count;
        if(tasks != null && tasks.size() > 0) {
            // Appending at the current count matches the adapter's requirement that positionStart
            // equal its size.
            approvalsAdapter.addTasks(approvalsAdapter.getItemCount(), tasks);
            if(nextIndex ==0) {
                tasksRecyclerView.smoothScrollToPosition(0);
            }
        }else {
            // An empty first page shows the message for the active tab.
            if(nextIndex == 0) {
                if(isUpcoming) {
                    noMessagesToApproveText.setText(R.string.no_messages_to_approve);
                }else{
                    noMessagesToApproveText.setText(R.string.no_history_messages);
                }
                noMessagesToApproveText.setVisibility(View.VISIBLE);
            }
        }
        // For example, with a total of 25 and 10 tasks shown, a loading row becomes item 11 and
        // hasPagination turns true; with 25 of 25 shown or an empty list, no row is added.
        if(count > approvalsAdapter.getItemCount() && approvalsAdapter.getItemCount() > 0){
            TaskObject taskObject = new TaskObject();
            taskObject.setPagination(true);
            approvalsAdapter.addTask(approvalsAdapter.getItemCount(), taskObject);
            hasPagination = true;
        }
        // Stops the swipe spinner started by a pull-to-refresh.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void updateWelcome(String userName){
        String text = getString(R.string.welcome)+" "+userName;
        welcomeTextView.setText(text);
    }

    @Override
    public void setIsLoading() {
        isLoading = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            totalItemCount = linearLayoutManager.getItemCount();

            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // For example, with 20 items and row 15 the last visible one, 20 <= 15 + 5 holds and a
            // load is considered.
            if (!isLoading &&  totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                int currentAdapterCount = approvalsAdapter.getItemCount();

                // The loading row is not a task, so 10 tasks plus that row count as 10 when
                // compared with the total.
                if(hasPagination){
                    currentAdapterCount = currentAdapterCount -1;
                }
                // End has been reached
                if(count > currentAdapterCount){

                    boolean isSearching = false;
                    if(searchText.length() > 0){
                        isSearching = true;
                    }

                    int nextIndex = approvalsAdapter.getItemCount()-1;
                    // Each scroll event near the end makes this call again until isLoading becomes
                    // true through setIsLoading.
                    presenter.getData();
                }

            }
        }
    };

    @Override
    public void onClick(TaskObject task) {
        Intent taskDetailsIntent = new Intent(getActivity(), TaskDetailsActivity.class);
        // The task goes to the details screen as Gson JSON under "task", with the approval flag
        // set to true.
        taskDetailsIntent.putExtra("task", new Gson().toJson(task));
        taskDetailsIntent.putExtra("available_for_approval", true);
        startActivityForResult(taskDetailsIntent, TASK_DETAILS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the task details request are handled.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == TASK_DETAILS_REQUEST_CODE) {
                String taskId = data.getStringExtra("task_id");
                if(taskId != null){
                    boolean isDeleted = data.getBooleanExtra("task_deleted", false);
                    if(isDeleted){
                        // Rows whose task id equals the returned id are removed from the adapter.
                        for(int i = 0; i < approvalsAdapter.getItemCount(); i++){
                            String itemTaskId = approvalsAdapter.getItemAt(i).getTaskId();
                            if(itemTaskId != null && itemTaskId.equals(taskId)){
                                approvalsAdapter.remove(i);
                            }
                        }

                    }
                }
            }
        }
    }
    @Override
    public void showSessionExpiredAlert(){
        // The dialog cannot be dismissed without pressing OK, which asks the presenter to clear
        // the user.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> presenter.clearUser())
                .setCancelable(false)
                .show();
    }

    @Override
    public void reLogin() {
        startActivity(new Intent((getActivity()), WelcomeActivity.class));
        // finishAffinity closes this activity and those below it in the task, so Back cannot
        // return to this screen.
        getActivity().finishAffinity();
    }
}
