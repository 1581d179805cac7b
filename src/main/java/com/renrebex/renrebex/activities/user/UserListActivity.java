/*
 * Shows a searchable list of users that loads more pages as it scrolls. It starts from a
 * UsersPagination taken from the intent's "BUNDLE" extra. loadUsers runs a UserListTask, and the
 * public onUsersLoaded appends the current page to the adapter or shows the no-match state. Each
 * search text change replaces the pagination and adapter with empty ones and loads again. The lazy
 * progress bar's visibility doubles as the flag that a load is running, which scrolling checks
 * before asking for the next page.
 */
package com.renrebex.renrebex.activities.user;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.Forum.UsersPagination;

import app.adapters.UserAdapter;
import app.forum.tasks.UserListTask;

import java.lang.ref.WeakReference;

public class UserListActivity extends AppCompatActivity {


    RecyclerView usersRecView;
    LinearLayout stateLayout;
    SearchView searchView;
    NestedScrollView nestedScrollView;
    public ProgressBar lazyLoadProgressBar;
    public LinearLayout lazyErrorState;

    /**
     * Holds the most recently loaded page; setupAdapter replaces it with an empty one.
     */
    public UsersPagination pagination;
    UserAdapter adapter;
    /**
     * Public and kept in step with the search box on every text change.
     */
    public String searchQuery = "";
    public int forumId;

    private void onErrorRetryClicked(View view)
    {
        loadUsers();
    }
    /**
     * The view is at the bottom when scrollY equals the content height minus the viewport height.
     * For example, 3000 minus 1200 gives 1800. The test needs exact equality.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // on scroll change we are checking when users scroll to bottom.
        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {

            //user scrolled to the bottom


            if(lazyLoadProgressBar.getVisibility() == View.GONE && !pagination.isLastPage())
            {

                // Reached only when no load is running (the progress bar is GONE) and more pages
                // remain.
                loadUsers();

            }

        }
    }

    private void onShowAllClicked(View view)
    {
        searchQuery = "";
        // the search listener resets the list and loads the first page
        searchView.setQuery("", false);
    }

    private void onRetryClicked(View view)
    {
        loadUsers();
    }

    /**
     * The empty state shows only for page 1 with no data and a non-blank query. For example, page
     * 1 with 0 results for "zz" shows it; with a blank query the code falls through and appends
     * nothing.
     */
    public void onUsersLoaded()
    {
        //check if a user's search returned empty data
        if(pagination.current_page == 1 && pagination.getData().size() == 0 && !searchQuery.trim().equals(""))
        {
            showEmptyState();
        }
        else
        {
            //hiding the loading progress bar and showing the users
            lazyLoadProgressBar.setVisibility(View.GONE);

            // The size is taken before addAll, so the range starts at the old end. For example, 20
            // existing and 10 new items give notifyItemRangeInserted(20, 10).
            int itemCount = adapter.getItemCount();
            int insertedCount = pagination.getData().size();
            // Captured so the posted notify goes to this adapter even if setupAdapter swaps in a
            // new one before the post runs.
            UserAdapter currentAdapter = adapter;
            adapter.users.addAll(pagination.getData());
            //notifying the adapter of the inserted users
            usersRecView.post(new Runnable() {
                @Override
                public void run() {
                    currentAdapter.notifyItemRangeInserted(itemCount, insertedCount);
                }
            });
        }
    }

    /**
     * Showing the progress bar here is what blocks further scroll-triggered loads until it is
     * hidden again.
     */
    public void loadUsers()
    {
        stateLayout.setVisibility(View.GONE);
        usersRecView.setVisibility(View.VISIBLE);
        lazyErrorState.setVisibility(View.GONE);
        lazyLoadProgressBar.setVisibility(View.VISIBLE);

        UserListTask task = new UserListTask(new WeakReference<UserListActivity>(this));
        task.execute();
    }

    /**
     * Drops every loaded row; the new adapter starts on the new pagination's data.
     */
    public void setupAdapter()
    {
        pagination = new UsersPagination();
        adapter = new UserAdapter(this, pagination.getData());
        usersRecView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        usersRecView.setLayoutManager(layoutManager);
    }

    /**
     * Hides the list and progress and offers a button that clears the search.
     */
    public void showEmptyState() {
        stateLayout.setVisibility(View.VISIBLE);
        lazyLoadProgressBar.setVisibility(View.GONE);
        usersRecView.setVisibility(View.GONE);
        lazyErrorState.setVisibility(View.GONE);

        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.search_empty, "No User Matched", "");

        Button button = stateLayout.findViewById(R.id.button);
        button.setText("Display All Users");
        button.setOnClickListener(this::onShowAllClicked);
    }

    /**
     * Replaces the list with a retry state whose button calls loadUsers again.
     */
    public void showNoInternetState() {
        stateLayout.setVisibility(View.VISIBLE);
        lazyLoadProgressBar.setVisibility(View.GONE);
        usersRecView.setVisibility(View.GONE);
        lazyErrorState.setVisibility(View.GONE);

        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.no_wifi, "No Internet Connection", "");

        Button button = stateLayout.findViewById(R.id.button);
        button.setText("Try Again");
        button.setOnClickListener(this::onRetryClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        //setting up the actionbar
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        nestedScrollView = findViewById(R.id.nestedScrollView);

        stateLayout = findViewById(R.id.stateLayout);
        stateLayout.setVisibility(View.GONE);

        lazyErrorState = findViewById(R.id.lazyErrorState);
        lazyErrorState.setVisibility(View.GONE);
        // Relies on the layout order: child 1 is the retry control and child 0 is the message
        // TextView.
        lazyErrorState.getChildAt(1).setOnClickListener(this::onErrorRetryClicked);
        ((TextView)lazyErrorState.getChildAt(0)).setText("Error loading Users");



        lazyLoadProgressBar = findViewById(R.id.lazyLoadProgressBar);
        lazyLoadProgressBar.setVisibility(View.GONE);

        usersRecView = findViewById(R.id.usersRecView);

        //getting the forum and pagination from the intent
        Bundle prevBundle = getIntent().getBundleExtra("BUNDLE");
        pagination = (UsersPagination) prevBundle.getSerializable("usersPagination");
        // Defaults to 0 when the bundle has no "forumID".
        forumId = prevBundle.getInt("forumID", 0);

        usersRecView.setVisibility(View.VISIBLE);
        adapter = new UserAdapter(this, pagination.getData());
        usersRecView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        usersRecView.setLayoutManager(layoutManager);

        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

        searchView = findViewById(R.id.searchView);
        // Each text change, including the reset from onShowAllClicked, rebuilds the adapter and
        // starts a fresh load; submit is left to the default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //DO NOTHING
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;

                //searching for users with search query
                setupAdapter();
                loadUsers();
                return false;
            }
        });

        // a list that came whole (a material's contributors) needs no further page
        if (!pagination.isLastPage()) {
            loadUsers();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if(item.getItemId()==android.R.id.home) //clicked the back button
        {
            onBackPressed(); //go back
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
