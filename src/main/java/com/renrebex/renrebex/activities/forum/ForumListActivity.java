/*
 * Lists the user's forums, read from StudyMaterialStore when the screen is created, in a vertical
 * RecyclerView through ForumListAdapter. When the store returns no forums, an empty-state panel
 * with an Explore button is filled in. The bottom navigation bar marks the forums tab and hands
 * every selection to NavigationMenuHandler. The back key asks for exit confirmation rather than
 * closing the screen.
 */
package com.renrebex.renrebex.activities.forum;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StudyMaterialStore;
import app.discussions.adapter.ForumListAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.Forum.Forum;

import java.util.ArrayList;

public class ForumListActivity extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout stateLayout;
    /**
     * Starts as an empty list but is replaced by the store's list in onCreate.
     */
    ArrayList<Forum> forums = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_forum_list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        StudyMaterialHelper.setToolbarTitle(toolbar,"Forums", true);
        stateLayout = findViewById(R.id.stateLayout);

        StudyMaterialStore store = new StudyMaterialStore(this);
        forums = store.getForums();
        // The check runs before the RecyclerView is set up, and the adapter receives the same list
        // either way.
        if (forums.size() == 0) showEmptyState();
        recyclerView = findViewById(R.id.forumRecView);
        recyclerView.setVisibility(View.VISIBLE);
        ForumListAdapter adapter = new ForumListAdapter(this, forums);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Menu index 2 is this screen's tab, checked by position rather than by id.
        bottomNavigationView.getMenu().getItem(2).setChecked(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                new NavigationMenuHandler().onNavigationItemSelected(ForumListActivity.this, item);
                // Returning false leaves the bar's checked item unchanged, so this tab stays
                // marked while the handler navigates elsewhere.
                return false;
            }
        });
    }

    public void showEmptyState() {
        // The button is found inside stateLayout, and its text and click action are set after the
        // helper fills in the panel's image and messages.
        Button exploreBtn = stateLayout.findViewById(R.id.button);
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.discussion, "No Forum Yet!", "Download a study material to join it's forum");
        exploreBtn.setText("  Explore  ");
        exploreBtn.setOnClickListener(this::onExploreClick);
    }

    private void onExploreClick(View v) {
        StudyMaterialHelper.openExplore(this);
    }

    @Override
    public void onBackPressed() {
        StudyMaterialHelper.confirmExit(this);
    }
}
