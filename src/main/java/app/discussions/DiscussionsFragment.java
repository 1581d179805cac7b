/*
 * Shows a paged, filterable list of forum discussions and starts the page loads and the bulk
 * approve and delete actions as background tasks. Each task gets the fragment only through a
 * WeakReference. onCreate reads the forum id, admin id and type from the arguments, and
 * onCreateView finds the views and wires the sort spinner. onStart calls loadDiscussions, which
 * rebuilds the chips, attaches a new adapter and a scroll trigger, and asks for a page only when
 * the pagination is empty. The search, sort and chip controls all replace pagination with an empty
 * one and reload, and updateList appends the pagination's data to the adapter. The "UNAPPROVED"
 * type hides sort and search and may show the bulk buttons.
 */
package app.discussions;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.discussions.adapter.DiscussionAdapter;
import app.discussions.tasks.ApproveAllTask;
import app.discussions.tasks.DeleteAllTask;
import app.discussions.tasks.LoadDiscussionsTask;
import app.session.UserSession;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.Forum.DiscussionsPagination;
import com.renrebex.renrebex.models.Forum.Forum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DiscussionsFragment extends Fragment {

    /**
     * Set only in onCreate, from the argument keys written by newInstance.
     */
    private int forumId;
    private int adminId;
    private String discussionType;
    RecyclerView discussionList;
    ChipGroup categoryChips;
    DiscussionAdapter discussionAdapter;
    /**
     * Holds the loaded page data; a new empty instance marks a fresh query, which makes
     * loadDiscussions request the first page.
     */
    private DiscussionsPagination pagination = new DiscussionsPagination();
    public ProgressBar loadingProgress, refreshProgress;
    public NestedScrollView nestedScroll;
    public LinearLayout errorLayout, approvalButtonsLayout;
    /**
     * An empty string means no search is active; updateList uses this to choose between the empty
     * state and the no-matches state.
     */
    public String searchQuery = "";
    SearchView searchView;
    View stateLayout;
    /**
     * loadDiscussions sets this to true for the "UNAPPROVED" type and passes it to each new
     * adapter.
     */
    Boolean unapprovedOnly = false;
    Spinner orderSpinner;
    /**
     * The spinner listener only ever sets this to "RELEVANCE" or "TIME".
     */
    public String sortOrder = "RELEVANCE";
    /**
     * 0 selects the All chip, any other value is a forum id; only the two chip handlers change it,
     * and each then calls resetSearch.
     */
    private int selectedForumId = 0;

    boolean showAuthor = true;

    /**
     * Source of the category chips, replaced through setForums and read again on every
     * buildCategoryChips call.
     */
    private ArrayList<Forum> forums = new ArrayList<>();

    /**
     * With a forum selected, selectedChip is added first, checked and disabled, and gets its title in
     * the loop. So the current forum leads the row and cannot be clicked again. If no forum
     * matches the id, selectedChip stays without text.
     */
    private void buildCategoryChips() {
        Chip selectedChip = (Chip) getLayoutInflater().inflate(R.layout.include_choice_chip, null, false);
        categoryChips.setVisibility(View.VISIBLE);
        // The row is rebuilt from scratch on every loadDiscussions call, so the old chips must be
        // removed first.
        categoryChips.removeAllViews();
        Chip allChip = (Chip) getLayoutInflater().inflate(R.layout.include_choice_chip, null, false);
        allChip.setText("All");
        // Example: with id 0 the row is All (checked, disabled) followed by a clickable chip for
        // each forum; with id 5 it is forum 5's chip, then a clickable All, then the other forums,
        // and forum 5 is skipped in the loop.
        if(this.getSelectedForumId() == 0){
            allChip.setChecked(true);
            allChip.setEnabled(false);
        } else {
            selectedChip.setEnabled(false);
            selectedChip.setChecked(true);
            categoryChips.addView(selectedChip);
            allChip.setOnClickListener(this::onAllChipClicked);
        }
        categoryChips.addView(allChip);
        for (int i = 0; i < getForums().size(); ++i) {
            Forum forum = getForums().get(i);

            if (forum.getId() != this.getSelectedForumId()) {
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.include_choice_chip, null, false);
                chip.setText(forum.getTitle());
                categoryChips.addView(chip);
                chip.setOnClickListener((v) -> onForumChipClicked(forum, v));
            } else {
                selectedChip.setText(forum.getTitle());
            }
        }
    }

    /**
     * The bottom is reached when scrollY equals the child's height minus the view's height, e.g. a
     * 3000-pixel child in a 1000-pixel view gives 2000.
     */
    private void onNestedScroll(NestedScrollView nestedScrollView, int scrollX,
                                        int scrollY,
                                        int oldX,
                                        int oldY)
    {
        Log.i("TAG"," SCROLL");
        if(scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() -
                nestedScrollView.getMeasuredHeight()))
        {
            Log.i("TAG","BOTTOM SCROLL");
            // loadNextPage shows loadingProgress, so requiring GONE keeps a second load from
            // starting while one is still pending.
            if (loadingProgress.getVisibility() == View.GONE){
                if (!pagination.isLastPage()) loadNextPage();
            }
        }
    }

    /**
     * Both chip handlers change only the filter and leave resetSearch to clear the query and
     * pagination, so the new filter starts from the first page.
     */
    private void onAllChipClicked(View v) {
        this.selectedForumId = 0;
        this.resetSearch();
    }

    private void onForumChipClicked(Forum forum, View v) {
        this.selectedForumId = forum.getId();
        this.resetSearch();
    }

    /**
     * Both retry handlers keep the current pagination and query, unlike
     * onBackToDiscussionsClicked, which resets them.
     */
    private void onErrorRetryClicked(View v) {
        this.loadNextPage();
    }

    private void onBackToDiscussionsClicked(View v) {
        this.resetSearch();
    }

    private void onTryAgainClicked(View v) {
        this.loadNextPage();
    }

    /**
     * refreshProgress is shown until the bulk task's result arrives; the weak reference lets the
     * fragment be collected while the task is still running.
     */
    private void onDeleteAllClicked(View v) {
        refreshProgress.setVisibility(View.VISIBLE);
        new DeleteAllTask(new WeakReference<>(this)).execute();
    }

    private void onApproveAllClicked(View v) {
        refreshProgress.setVisibility(View.VISIBLE);
        new ApproveAllTask(new WeakReference<>(this)).execute();
    }


    /**
     * The keys must match those read in onCreate; putting them in the arguments Bundle lets the
     * system recreate the fragment with the same values.
     */
    public static DiscussionsFragment newInstance(int forumID, int adminId, String type) {
        DiscussionsFragment fragment = new DiscussionsFragment();
        Bundle args = new Bundle();
        args.putInt("forumID", forumID);
        args.putInt("adminID", adminId);
        args.putString("type", type);
        fragment.setArguments(args);

        return fragment;
    }



    /**
     * Typing does nothing. Submitting hides the state layout, stores the query and starts again
     * from an empty pagination, so the results are loaded from the first page.
     */
    private void setupSearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                stateLayout.setVisibility(View.GONE);
                searchQuery = query;
                pagination = new DiscussionsPagination();
                loadDiscussions();
                return false;
            }
        });
    }

    /**
     * The bulk buttons appear only when adminId equals the value from
     * UserSession.getUserIdOrDefault(0); search is hidden either way.
     */
    private void setupApprovalButtons() {
        if (searchView != null) searchView.setVisibility(View.GONE);
        if (getAdminId() == UserSession.getUserIdOrDefault(0) ){
            approvalButtonsLayout.setVisibility(View.VISIBLE);
            approvalButtonsLayout.findViewById(R.id.delete_all_button).setOnClickListener((v) -> onDeleteAllClicked(v));
            approvalButtonsLayout.findViewById(R.id.approve_all_button).setOnClickListener((v) -> onApproveAllClicked(v));
        }
    }


    /**
     * Runs on every start, so chips and adapter are rebuilt each time, while data is fetched only
     * when the pagination is empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        if("UNAPPROVED".equals(discussionType)) setupApprovalButtons();
        loadDiscussions();
    }


    /**
     * Each call installs a new adapter over the current page data and a new layout manager, so it
     * can also redisplay an already loaded page.
     */
    public void loadDiscussions(){
        if("UNAPPROVED".equals(discussionType)) unapprovedOnly = true;
        buildCategoryChips();
        loadingProgress.setVisibility(View.GONE);
        // The host sets refreshProgress and the pagination before adding the fragment; one that
        // the system restores after the screen turns has no progress bar and an empty pagination.
        if (refreshProgress != null) refreshProgress.setVisibility(View.GONE);
        discussionAdapter = new DiscussionAdapter(this, pagination.getData(), unapprovedOnly, showAuthor);
        discussionList.setAdapter(discussionAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        discussionList.setLayoutManager(layoutManager);
        // Turning off the list's own nested scrolling lets the outer NestedScrollView scroll it as
        // one piece, so its listener can detect the bottom.
        discussionList.setNestedScrollingEnabled(false);
        // With an outer NestedScrollView its scroll changes drive paging; without one the
        // RecyclerView's own scroll events do.
        if(nestedScroll != null) {
            Log.i("TAG","not noll SCROLL");
            nestedScroll.setOnScrollChangeListener(this::onNestedScroll);
        } else {
            discussionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                 @Override
                 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                     super.onScrolled(recyclerView, dx, dy);
                     int visibleItemCount = layoutManager.getChildCount();
                     int totalItems = layoutManager.getItemCount();
                     int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                     // Load the next page once the end of the list is reached
                     if ((visibleItemCount + firstVisibleItemPosition) >= totalItems && (firstVisibleItemPosition >= 0)) {
                         if (!pagination.isLastPage() && (loadingProgress.getVisibility() == View.GONE)) {
                             loadNextPage();
                         }
                     }
                 }
             });
        }
        // Only an empty pagination triggers a request here; one that already has data is just
        // shown again.
        if (pagination.getData().size() == 0){
            loadNextPage();
        }
    }


    /**
     * There are three cases: with nothing shown and nothing loaded it shows a state view, with
     * nothing shown but a page loaded it rebuilds, and otherwise it appends the page.
     */
    public void updateList(){
        discussionList.setVisibility(View.VISIBLE);
        if(discussionAdapter.discussions.size() == 0 && pagination.getData().size() == 0){

            if (searchQuery.equals("")){
                showEmptyState();
            } else {
                showNoMatches();
            }
        } else if (discussionAdapter.discussions.size() == 0) {
            // The page's data is not empty, so loadDiscussions builds an adapter over it without
            // requesting another page.
            this.loadDiscussions();
        } else {
            loadingProgress.setVisibility(View.GONE);
            // the page's rows start at the old end
            int pos = discussionAdapter.getItemCount();
            // Example: with 10 rows shown and a 10-row page, pos is 10 and count is 10, both read
            // before addAll changes the size.
            int count = getPagination().getData().size();
            discussionAdapter.discussions.addAll(getPagination().getData());
            // Posting the insert notice makes it run on the list's message queue after the current
            // pass, not while the list may be laying out.
            discussionList.post(new Runnable() {
                @Override
                public void run() {
                    discussionAdapter.notifyItemRangeInserted(pos, count);
                }
            });
        }
    }

    /**
     * Both state views are hidden and loadingProgress is shown before the task starts; the scroll
     * checks read that visibility to avoid overlapping loads.
     */
    public void loadNextPage(){
        stateLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        new LoadDiscussionsTask(new WeakReference<>(this)).execute();
    }

    public int getAdminId() {
        return adminId;
    }

    public DiscussionsPagination getPagination() {
        return pagination;
    }

    public int getForumId() {
        return forumId;
    }

    public int getSelectedForumId() {
        return selectedForumId;
    }

    public ArrayList<Forum> getForums() {
        return forums;
    }

    public String getDiscussionType() {
        return discussionType;
    }

    /**
     * setQuery with false clears the box without submitting, so onQueryTextSubmit does not start a
     * second load; the empty pagination then makes loadDiscussions fetch the first page.
     */
    public void resetSearch(){
        if(searchView != null) searchView.setQuery("", false);
        searchQuery = "";
        pagination = new DiscussionsPagination();
        loadDiscussions();
    }

    /**
     * updateList reads the page through getPagination(), so it sees whatever is set here.
     */
    public void setPagination(DiscussionsPagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Unlike showEmptyState, this leaves discussionList visible and turns the state button into a
     * way back to the unfiltered list.
     */
    public void showNoMatches(){
        loadingProgress.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.search_empty,
                "No matching Discussion!", "");
        Button button = stateLayout.findViewById(R.id.button);
        button.setText("Back to Discussions");
        button.setOnClickListener((v) -> onBackToDiscussionsClicked(v));
    }

    /**
     * There is nothing to retry or clear, so the state button is hidden.
     */
    public void showEmptyState(){
        stateLayout.setVisibility(View.VISIBLE);
        discussionList.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.discussion,
                "No Discussions Yet", "");
        Button button = stateLayout.findViewById(R.id.button);
        button.setVisibility(View.GONE);
    }

    /**
     * Every other view is hidden; Try Again calls loadNextPage and keeps the current pagination
     * and query.
     */
    public void showNoInternet(){
        stateLayout.setVisibility(View.VISIBLE);
        refreshProgress.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        discussionList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.no_wifi,
                "No Internet Connection", "");
        Button button = stateLayout.findViewById(R.id.button);
        button.setText("Try Again");
        button.setOnClickListener((v) -> onTryAgainClicked(v));
    }

    /**
     * The chips change only on the next buildCategoryChips call, which loadDiscussions runs.
     */
    public void setForums(ArrayList<Forum> forums) {
        this.forums = forums;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getArguments() is null, forumId and adminId stay 0 and discussionType stays null, so no
        // "UNAPPROVED" branch runs.
        if (getArguments() != null) {
            forumId = getArguments().getInt("forumID");
            adminId = getArguments().getInt("adminID");
            discussionType = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.fragment_discussions, container, false);
        approvalButtonsLayout = thisView.findViewById(R.id.all_approval_buttons_layout);
        approvalButtonsLayout.setVisibility(View.GONE);
        stateLayout = thisView.findViewById(R.id.stateLayout);
        stateLayout.setVisibility(View.GONE);

        errorLayout = thisView.findViewById(R.id.lazyErrorState);
        errorLayout.setVisibility(View.GONE);
        // The retry button is taken as the error layout's second child and the message as its
        // first, so these lookups depend on that child order.
        errorLayout.getChildAt(1).setOnClickListener((v) -> onErrorRetryClicked(v));
        ((TextView) errorLayout.getChildAt(0)).setText("Error loading Discussions");

        orderSpinner = thisView.findViewById(R.id.orderBySpinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.orderBy_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderSpinner.setAdapter(adapter);
        // Android also calls onItemSelected for the initial selection, so this listener can reset
        // and reload once when the view first appears.
        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Example: "Relevance" becomes "RELEVANCE"; any item whose text lacks that word
                // maps to "TIME".
                String item = parentView.getItemAtPosition(position).toString().toUpperCase();
                sortOrder = item.contains("RELEVANCE") ? "RELEVANCE" : "TIME";
                resetSearch();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        loadingProgress = thisView.findViewById(R.id.lazyLoadProgressBar);
        categoryChips = thisView.findViewById(R.id.category_chip_group);
        discussionList = thisView.findViewById(R.id.discussions_recView);

        if (searchView != null) setupSearch();

        // The unapproved list offers no sorting or searching.
        if ("UNAPPROVED".equals(discussionType)){
            orderSpinner.setVisibility(View.GONE);
            if (searchView != null) searchView.setVisibility(View.GONE);
        }
        return thisView;
    }
}
