/*
 * Shows a paged list of tasks that can be filtered three ways: an upcoming/history toggle, a row
 * of profile chips or an "All" button, and an optional search query. The presenter supplies the
 * data through the View callbacks. Each filter change calls presenter.getCachedTasks with skip 0,
 * and updateTasks then replaces the list. Scrolling near the end requests a nonzero offset;
 * updateTasks then drops the trailing pagination placeholder and appends the new page. The fields
 * searchText, isUpcoming, isLoading, hasPagination and count hold the filter and paging state
 * shared by these paths. A connectivity receiver, active between onStart and onStop, keeps
 * isConnected current, and results from the task details screen patch rows in place.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksInterface;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.root.App;

import java.util.List;

import javax.inject.Inject;

/**
 * Serves as the presenter's view and as the click handler for both adapters, which receive this
 * instance in initViews.
 */
public class TasksFragment extends Fragment implements TasksInterface.View,TasksAdapter.TasksAdapterOnClickHandler, ProfilesAdapter.ProfilesAdapterOnClickHandler{
    /**
     * Assigned by the component's inject call in onViewCreated; every presenter call in this class
     * depends on that having run first.
     */
    @Inject
    TasksInterface.Presenter presenter;
    private TextView welcomeTextView, upcomingText, historyText, allTextView, noUpcomingMessagesText, notConnectedTextView;
    private SearchView searchView;
    private RecyclerView tasksRecyclerView, profilesRecyclerView;
    /**
     * Matched in onActivityResult to recognise results from TaskDetailsActivity.
     */
    private static final int TASK_DETAILS_REQUEST_CODE = 132;
    /**
     * Set by the presenter through setIsLoading and cleared by updateTasks; while true, the scroll
     * listener requests no further pages.
     */
    private boolean isLoading;
    /**
     * True while the adapter's last item is the pagination placeholder, so item counts include one
     * row that is not a task.
     */
    private boolean hasPagination;
    /**
     * An empty string means no filter; callers turn it into null before passing it to the
     * presenter.
     */
    private String searchText = "";
    private boolean isUpcoming = true;
    /**
     * With visibleThreshold 5, a list of 20 items whose last visible position is 15 meets 20 <= 15
     * + 5 and triggers a page request.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;
    /**
     * Total result count from the latest updateTasks, decremented here when a row is removed after
     * the details screen returns.
     */
    int count = 0;
    private TasksAdapter tasksAdapter;
    private ProfilesAdapter profilesAdapter;
    private View loadingView;
    /**
     * isConnected starts true, so swipe-to-refresh works before the first connectivity broadcast
     * arrives.
     */
    private boolean isAllProfilesButtonSelected = true, isConnected = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BroadcastReceiver internetReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);
        // Must run before setupSearchView, which uses the searchView reference assigned here.
        initViews(view);
        setupSearchView();
        // Only creates the receiver; it is registered in onStart and unregistered in onStop.
        initInternetReceiver();
        return view;
    }

    private void initInternetReceiver() {
        internetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checkInternetConnection dereferences getActivity(), so broadcasts that arrive
                // while the fragment is detached are ignored.
                if(getActivity() != null) checkInternetConnection();
            }
        };
    }

    private void initViews(View view) {
        notConnectedTextView = view.findViewById(R.id.notConnectedText);
        allTextView = view.findViewById(R.id.allTextView);
        loadingView = view.findViewById(R.id.loadingView);
        welcomeTextView = view.findViewById(R.id.welcomeTextView);
        searchView = view.findViewById(R.id.searchView);
        noUpcomingMessagesText = view.findViewById(R.id.noUpcomingMessagesText);
        upcomingText = view.findViewById(R.id.upcoming);
        historyText = view.findViewById(R.id.history);
        tasksRecyclerView = view.findViewById(R.id.tasksRecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        profilesRecyclerView = view.findViewById(R.id.profilesRecyclerView);
        tasksAdapter = new TasksAdapter(this,getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        tasksRecyclerView.setLayoutManager(layoutManager);
        tasksRecyclerView.setHasFixedSize(true);
        tasksRecyclerView.setAdapter(tasksAdapter);
        // onScrollListener is a field initializer, so it is already non-null when this runs.
        tasksRecyclerView.addOnScrollListener(onScrollListener);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        tasksRecyclerView.setItemAnimator(animator);
        profilesAdapter = new ProfilesAdapter(this,getActivity());
        LinearLayoutManager pLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        profilesRecyclerView.setLayoutManager(pLayoutManager);
        profilesRecyclerView.setHasFixedSize(true);
        profilesRecyclerView.setAdapter(profilesAdapter);
        RecyclerView.ItemAnimator pAnimator = new DefaultItemAnimator();
        pAnimator.setAddDuration(1000);
        pAnimator.setRemoveDuration(1000);
        profilesRecyclerView.setItemAnimator(pAnimator);
        // When online, clears the list and the search and asks for fresh data for the current
        // profile. When offline, no presenter call will ever hide the spinner, so it is stopped
        // here.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(isConnected){
                tasksAdapter.clear();
                noUpcomingMessagesText.setVisibility(View.INVISIBLE);
                closeSearchBar();
                presenter.refreshData(profilesAdapter.getSelectedProfile(),isUpcoming);
            }else {
                swipeRefreshLayout.setRefreshing(false);
                showNotConnectedAlert();
            }
        });
        upcomingText.setOnClickListener(v -> setUpcoming(true));
        historyText.setOnClickListener(v -> setUpcoming(false));
        allTextView.setOnClickListener(v -> {
            // Does nothing if All is already selected, which avoids a redundant reload.
            if(!isAllProfilesButtonSelected){
                String text = searchText.length() > 0 ? searchText : null;
                setAllProfilesButtonSelected(true);
                profilesAdapter.unselectProfile();
                tasksAdapter.setSelectedProfile(null);
                tasksAdapter.setCanShowApprovalStatus(true);
                tasksAdapter.setCanShowSenderName(true);
                // A null profile means all profiles, and skip 0 makes updateTasks replace the
                // current list.
                presenter.getCachedTasks(null,text,isUpcoming,0);
                // Scrolling to position 0 is guarded because an empty adapter has no item to
                // scroll to.
                if(profilesAdapter.getItemCount() > 0) profilesRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void showNotConnectedAlert() {
        Toast.makeText(getActivity(),R.string.not_connected_to_internet,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver listens only between onStart and onStop, paired with the unregister call
        // there.
        if (getActivity() != null)  getActivity().registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        // Both checks mirror the conditions under which the receiver could have been registered.
        if(getActivity() != null && internetReceiver != null)  getActivity().unregisterReceiver(internetReceiver);
        super.onStop();
    }

    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        // A network that is still connecting counts as connected, so the offline banner is not
        // shown during reconnection.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if(isConnected) notConnectedTextView.setVisibility(View.GONE);
        else notConnectedTextView.setVisibility(View.VISIBLE);
        // The host activity must be a MainActivity, because the cast throws otherwise; the
        // connection state is forwarded to it.
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null) activity.setIsConnected(isConnected);
        return isConnected;
    }

    /**
     * Keeps the All button's highlight colour and isAllProfilesButtonSelected in step, since click
     * handling reads the flag.
     */
    private void setAllProfilesButtonSelected(boolean isAllSelected){
        if(isAllSelected){
            allTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.default_blue_color));
            isAllProfilesButtonSelected = true;
        }else {
            allTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.default_profile_item_color));
            isAllProfilesButtonSelected = false;
        }
    }

    private void setUpcoming(boolean isUpcomingSelected){
        // Tapping the tab that is already active does nothing, so no reload is issued.
        if(this.isUpcoming != isUpcomingSelected){
            this.isUpcoming = isUpcomingSelected;
            String text = null;
            if(searchText.length() > 0) text = searchText;
            if(this.isUpcoming){
                upcomingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                historyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_seperator_color));
            }else {
                upcomingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_seperator_color));
                historyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            }
            // Reloads from offset 0 and keeps the current profile and search query.
            presenter.getCachedTasks(profilesAdapter.getSelectedProfile(),text,this.isUpcoming,0);
        }
    }

    private void setupSearchView(){
        try{
            // Hides the welcome text while the search field is open; closeSearchBar shows it
            // again.
            searchView.setOnSearchClickListener(v -> welcomeTextView.setVisibility(View.GONE));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // The query is stored so that later tab, profile and paging requests reuse it.
                    searchText = s;
                    presenter.getCachedTasks(profilesAdapter.getSelectedProfile(),s,isUpcoming,0);
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Typing does not filter the list; only submitting the query does.
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // This replaces the close button's own handler, so closeSearchBar collapses the view and
        // the unfiltered list is reloaded.
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(v -> {
            closeSearchBar();
            presenter.getCachedTasks(profilesAdapter.getSelectedProfile(),null,isUpcoming,0);
        });
        // Starts collapsed with searchText reset to empty.
        closeSearchBar();
    }

    private void closeSearchBar(){
        searchText = "";
        // Collapsing the view also clears its query text; the check skips a view that is already
        // collapsed.
        if(!searchView.isIconified()) searchView.onActionViewCollapsed();
        welcomeTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((App)getActivity().getApplication()).getComponent().inject(this);
        presenter.setView(this);
        presenter.getData();
    }

    @Override
    public void showNextView(boolean forPlacement) {

    }

    @Override
    public void showAlert(int alert) {
        Toast.makeText(getActivity(),getString(alert),Toast.LENGTH_LONG).show();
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
    public void updateTasks(List<TaskObject> tasks, int skip, int total) {
        //this is pagination
        //size of list should be less than total number of results
        //skip is offset for cache
        if(skip == 0){
            tasksAdapter.clear();
            noUpcomingMessagesText.setVisibility(View.INVISIBLE);
            hasPagination = false;
        }
        // Cleared on every update, so the scroll listener may request again.
        isLoading = false;
        if(skip > 0){
            // On an empty adapter the index is -1 or the item is null; both exceptions are
            // swallowed and nothing is removed.
            try {
                TaskObject lastTask = tasksAdapter.getItemAt(tasksAdapter.getItemCount() - 1);
                if (lastTask.isPagination()) {
                    tasksAdapter.remove(tasksAdapter.getItemCount() - 1);
                    hasPagination = false;
                }
            }catch (NullPointerException | ArrayIndexOutOfBoundsException ignored){
            }
        }
        count = total;
        if(tasks != null && tasks.size() > 0){
            tasksAdapter.addTasks(tasksAdapter.getItemCount(),tasks);
            // Only a fresh first page scrolls to the top; appended pages leave the scroll position
            // alone.
            if(skip == 0) tasksRecyclerView.smoothScrollToPosition(0);
        }else {
            // The empty message is shown only for a first page, and its text depends on the active
            // tab.
            if(skip == 0){
                if(isUpcoming) noUpcomingMessagesText.setText(R.string.no_upcoming_messages);
                else noUpcomingMessagesText.setText(R.string.no_history_messages);
                noUpcomingMessagesText.setVisibility(View.VISIBLE);
            }
        }
        // A placeholder is added only when more results exist and at least one task is shown, so
        // an empty list never shows one.
        if(total > tasksAdapter.getItemCount() && tasksAdapter.getItemCount() > 0){
            //add pagination item at the end
            TaskObject paginationObject = new TaskObject();
            paginationObject.setPagination(true);
            tasksAdapter.addTask(tasksAdapter.getItemCount(),paginationObject);
            hasPagination = true;
        }
    }

    @Override
    public void updateWelcome(String teacherName) {
        // Prefixes the localized welcome string to the name with a space between them.
        teacherName = getString(R.string.welcome) + " " + teacherName;
        welcomeTextView.setText(teacherName);
    }

    @Override
    public void setIsLoading() {
        // Called by the presenter when a page request starts.
        isLoading = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release whatever it holds for this view.
        presenter.onDestroy();
    }

    @Override
    public void onClick(TaskObject taskObject) {
        Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
        intent.putExtra("task_id",taskObject.getTaskId());
        // Marks the task as approvable only when it is unapproved and either the "approvals"
        // profile is selected, or All is selected and the presenter allows approving.
        if(!taskObject.isApproved() && ((!isAllProfilesButtonSelected && profilesAdapter.getSelectedProfile() != null && profilesAdapter.getSelectedProfile().getUuid().equals("approvals")) || (isAllProfilesButtonSelected && presenter.isCanApproveTasks())))intent.putExtra("available_for_approval",true);
        startActivityForResult(intent,TASK_DETAILS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case TASK_DETAILS_REQUEST_CODE:
                    String taskId = data.getStringExtra("task_id");
                    if(taskId != null){
                        // Finds the row whose task id matches. Deleted, then read, then approved
                        // is the priority order, and only the first flag that is set is applied.
                        for(int i=0;i<tasksAdapter.getItemCount();i++){
                            TaskObject taskObject =  tasksAdapter.getItemAt(i);
                            String itemTaskId = taskObject.getTaskId();
                            if(itemTaskId != null && itemTaskId.equals(taskId)){
                                if(data.getBooleanExtra("task_deleted",false)){
                                    tasksAdapter.remove(i);
                                    count--;
                                }else if(data.getBooleanExtra("task_mark_read",false)){
                                    taskObject.setMarkRead(true);
                                    tasksAdapter.notifyItemChanged(i);
                                }else if(data.getBooleanExtra("task_approved",false)){
                                    // An approved task is removed from the "approvals" view; in
                                    // any other view it is marked approved in place.
                                    if(profilesAdapter.getSelectedProfile() != null && profilesAdapter.getSelectedProfile().getUuid().equals("approvals")){
                                        tasksAdapter.remove(i);
                                        count--;
                                    }else {
                                        taskObject.setApproved(true);
                                        tasksAdapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void showSessionExpiredAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> presenter.clearUser())
                .setCancelable(false)
                .show();
    }

    @Override
    public void reLogin() {
        startActivity(new Intent(getActivity(), WelcomeActivity.class));
        // finishAffinity closes this task's activities, so Back cannot return to the signed-out
        // screens.
        getActivity().finishAffinity();
    }

    @Override
    public void hideSwipeToRefresh() {
        // The null check covers calls made before initViews has run.
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public ProfileObject updateProfiles(boolean isCanViewMine, boolean isCanViewApproved, boolean isCanViewPending, boolean isShowApprovals) {
        if(isCanViewMine){
            ProfileObject profileObject = new ProfileObject();
            profileObject.setUuid("mine");
            profileObject.setFirstName(getString(R.string.mine));
            profilesAdapter.addProfile(profileObject);
        }
        if(isCanViewApproved){
            ProfileObject profileObject = new ProfileObject();
            profileObject.setUuid("approved");
            profileObject.setFirstName(getString(R.string.approved));
            profilesAdapter.addProfile(profileObject);
        }
        if(isCanViewPending){
            ProfileObject profileObject = new ProfileObject();
            profileObject.setUuid("pending_approval");
            profileObject.setFirstName(getString(R.string.pending_approval));
            profilesAdapter.addProfile(profileObject);
        }
        if(isShowApprovals){
            ProfileObject profileObject = new ProfileObject();
            profileObject.setUuid("approvals");
            profileObject.setFirstName(getString(R.string.approvals));
            profilesAdapter.addProfile(profileObject);
        }
        if(getActivity() != null){
            Intent intent = getActivity().getIntent();
            if(intent != null){
                String selectedTabId = intent.getStringExtra("selected_tab");
                int index = profilesAdapter.getProfileIndex(selectedTabId);
                ProfileObject profileObject = profilesAdapter.getProfileObject(selectedTabId);
                // Selects a chip only when both lookups succeed.
                if(index >=0 && profileObject != null){
                    selectProfile(index,profileObject);
                    return profileObject;
                }
            }
        }
        return null;
    }

    /**
     * Applies the same selection state as onClick but issues no fetch; updateProfiles returns the
     * profile so the caller can load its data.
     */
    private void selectProfile(int position, ProfileObject profileObject) {
        if(!profileObject.isProfileSelected()){
            if(isAllProfilesButtonSelected){
                setAllProfilesButtonSelected(false);
            }else {
                profilesAdapter.unselectProfile();
            }
            tasksAdapter.setSelectedProfile(profileObject);
            profilesAdapter.selectProfile(position);
            tasksAdapter.setCanShowApprovalStatus(true);
            // Sender names are shown only in the "approvals" view.
            if (profileObject.getUuid().equals("approvals")) {
                tasksAdapter.setCanShowSenderName(true);
            }else {
                tasksAdapter.setCanShowSenderName(false);
            }
            profilesRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onClick(int position, ProfileObject profileObject) {
        // Tapping the chip that is already selected does nothing.
        if(!profileObject.isProfileSelected()){
            String text = null;
            if(searchText.length() > 0) text = searchText;
            if(isAllProfilesButtonSelected){
                setAllProfilesButtonSelected(false);
            }else {
                profilesAdapter.unselectProfile();
            }
            tasksAdapter.setSelectedProfile(profileObject);
            profilesAdapter.selectProfile(position);
            tasksAdapter.setCanShowApprovalStatus(true);
            if (profileObject.getUuid().equals("approvals")) {
                tasksAdapter.setCanShowSenderName(true);
            }else {
                tasksAdapter.setCanShowSenderName(false);
            }
            // Reloads from offset 0 for the new profile and keeps the current search query.
            presenter.getCachedTasks(profilesAdapter.getSelectedProfile(),text,isUpcoming,0);
            profilesRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Requests the next page when the end of the list comes within visibleThreshold items.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast holds because initViews gives this RecyclerView a LinearLayoutManager.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                //load next page from cache
                int oldCount = tasksAdapter.getItemCount();
                // Leaves out the placeholder so only real tasks are compared with count. Example:
                // 21 items including a placeholder gives 20; with count 50, a page is requested.
                if(hasPagination) oldCount = oldCount - 1;
                if(count > oldCount){
                    String text = null;
                    if(searchText.length() > 0) text = searchText;
                    //pass index of page
                    int lastIndex = tasksAdapter.getItemCount() - 1;
                    // Keeps the offset non-negative when the adapter is empty.
                    if(lastIndex < 0) lastIndex = 0;
                    presenter.getCachedTasks(profilesAdapter.getSelectedProfile(),text,isUpcoming,lastIndex);
                }
            }
        }
    };
}
