/*
 * Hosts the discussion screen for one study material. It reads the material id and title from the
 * launching intent and builds a ForumFragment for that id, with a purchased flag looked up in
 * StudyMaterialStore. It then places the fragment in the fragment container. The fragment is
 * handed the activity's scroll view and search view before the transaction is committed, so both
 * are set when the fragment's lifecycle starts.
 */
package com.renrebex.renrebex.activities.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.StudyMaterialStore;
import app.discussions.ForumFragment;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

public class ForumActivity extends AppCompatActivity {
    /**
     * Public view fields, assigned once in onCreate and null before it runs.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    NestedScrollView scrollView;
    SearchView searchView;
    public ProgressBar progressBar;
    public Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_forum);
        Intent intent = getIntent();
        // A missing extra yields 0, which is still used as the material id and for the purchase
        // lookup.
        int id = intent.getIntExtra("study_material_id", 0);
        String title = intent.getStringExtra("title");
        scrollView = findViewById(R.id.nestedScrollView);
        // The purchase check takes the id as text, so id 42 is looked up as "42"; the second
        // argument is fixed at 0.
        ForumFragment fragment = ForumFragment.newInstance(id, 0, new StudyMaterialStore(this).isPurchased(String.valueOf(id)));
        fragment.scrollView = scrollView;
        searchView = findViewById(R.id.searchView);
        fragment.searchView = searchView;
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        if (title != null) StudyMaterialHelper.setToolbarTitle(toolbar, title,false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and acts exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

}
