/*
 * Fragment that lists a task's recipients vertically, with a search bar and a horizontal strip of
 * the selected ones. The host must call setRecipients and setEditable before the view is created,
 * because initViews reads isEditable and fills the strip from recipients; onViewCreated then fills
 * the main list. Typing or submitting filters recipients by case-insensitive name, and an empty
 * query or the clear button restores the full list. Selection is each RecipientObject's own flag:
 * a main-list tap adds it to or removes it from the strip according to isSelected, and a strip tap
 * asks the main adapter to unselect it.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;

import java.util.ArrayList;
import java.util.List;

public class TaskRecipientsFragment extends Fragment implements RecipientsAdapter.RecipientsAdapterOnClickHandler,SelectedRecipientsAdapter.SelectedRecipientsAdapterOnClickHandler {
    /**
     * Held by reference as given to setRecipients. The adapters receive new lists, but the
     * RecipientObjects themselves are shared, so their selected flags are seen everywhere.
     */
    List<RecipientObject> recipients;
    private boolean isEditable;
    private RecyclerView recipientsRecyclerView;
    private RecipientsAdapter recipientsAdapter;
    private SelectedRecipientsAdapter selectedRecipientsAdapter;
    private RecyclerView selectedRecipientsRecyclerView;
    private ConstraintLayout layout;
    private SearchView searchView;
    private String searchText = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task_recipient, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;

        layout = view.findViewById(R.id.layout);

        searchView = view.findViewById(R.id.searchView2);
        // Lets the expanded field span the whole screen width instead of the SearchView's default
        // maximum.
        searchView.setMaxWidth(width);
        searchView.setFocusable(false);
        // Searching is offered only in editable mode.
        if (isEditable) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = query;
                if (query.isEmpty()) {
                    initAdapter();
                } else {
                    searchRecipients(query);
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty()) {
                    initAdapter();
                } else {
                    searchRecipients(newText);
                }
                return false;
            }
        });

        // The SearchView's built-in clear button is taken over so that it also collapses the bar
        // and restores the unfiltered list.
        ImageView clearSearchButton = searchView.findViewById(R.id.search_close_btn);
        clearSearchButton.setOnClickListener(v -> {
            closeSearchBar();
            initAdapter();
        });

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

        selectedRecipientsRecyclerView = view.findViewById(R.id.selectedRecipientsRecyclerView);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        selectedRecipientsAdapter = new SelectedRecipientsAdapter(this,getActivity());
        selectedRecipientsRecyclerView.setAdapter(selectedRecipientsAdapter);
        selectedRecipientsRecyclerView.setLayoutManager(horizontalLayoutManager);
        selectedRecipientsRecyclerView.setHasFixedSize(true);

        recipientsRecyclerView = view.findViewById(R.id.recipientsRecyclerView);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recipientsAdapter = new RecipientsAdapter(this,getActivity());
        recipientsAdapter.setEditable(isEditable);
        recipientsRecyclerView.setAdapter(recipientsAdapter);
        recipientsRecyclerView.setLayoutManager(verticalLayoutManager);
        recipientsRecyclerView.setHasFixedSize(true);

        // The strip gets its own copy of the recipients already selected when the view is built.
        List<RecipientObject> selectedRecipients = getSelectedRecipients();
        selectedRecipientsAdapter.addRecipients(new ArrayList<>(selectedRecipients));

        // The strip is hidden in read-only mode and when nothing is selected.
        if (isEditable && selectedRecipientsAdapter.getItemCount() > 0) {
            selectedRecipientsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            selectedRecipientsRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows only recipients whose name contains the query, ignoring case; for example, "EN" keeps
     * "Green Team" and "Seven". With no recipients set, the list is left as it was.
     */
    private void searchRecipients(String query) {

        List<RecipientObject> searchedList = new ArrayList<>();
        if (recipients!=null) {
            for (RecipientObject recipient : recipients) {
                if (recipient.getName().toLowerCase().contains(query.toLowerCase())) {
                    searchedList.add(recipient);
                }
            }
            recipientsAdapter.addRecipients(searchedList);
        }

    }

    /**
     * Collapses the bar only if it is expanded (not iconified).
     */
    private void closeSearchBar() {
        searchText = "";
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
    }

    /**
     * Passes a fresh list so the adapter never holds the fragment's own list object; nothing
     * happens while recipients is null.
     */
    private void initAdapter() {
        if (recipients != null) {
            recipientsAdapter.addRecipients(new ArrayList<>(recipients));
        }
    }

    public void setRecipients(List<RecipientObject> recipients) {
        this.recipients = recipients;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    @Override
    public void onClick(int position, RecipientObject recipient) {

        if (recipient.isSelected()) {
            selectedRecipientsAdapter.addRecipient(recipient);
            if (selectedRecipientsRecyclerView.getVisibility() == View.GONE) {
                selectedRecipientsRecyclerView.setVisibility(View.VISIBLE);
            }
            selectedRecipientsRecyclerView.smoothScrollToPosition(0);
        } else {
            selectedRecipientsAdapter.removeRecipient(recipient);
            if (selectedRecipientsAdapter.getItemCount() == 0) {
                selectedRecipientsRecyclerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds a new list on each call, in recipients order; it is empty when recipients is null.
     */
    public List<RecipientObject> getSelectedRecipients() {
        List<RecipientObject> selectedRecipients = new ArrayList<>();
        if (recipients!=null){
            for (RecipientObject recipient : recipients) {
                if (recipient.isSelected()) {
                    selectedRecipients.add(recipient);
                }
            }
        }
        return selectedRecipients;
    }

    @Override
    public void onClick(RecipientObject recipient,int position) {
        recipientsAdapter.unselectRecipient(recipient);
        if (selectedRecipientsAdapter.getItemCount() == 0) {
            selectedRecipientsRecyclerView.setVisibility(View.GONE);
        }
    }
}
