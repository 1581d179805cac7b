/*
 * Searches the stored content under one study material folder for a text query and shows matching
 * questions, article blocks and files in three cards with counts. The first query comes from the
 * intent and is submitted through the SearchView in onCreate; it and each later submission reach
 * startSearch. SearchTask resets three static lists in StudyMaterialState and calls
 * searchFilesRecursive off the main thread. On completion showSearchResults builds adapters from
 * those lists, so the results move through static fields rather than the task's return value.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.QuestionAdapter;
import app.adapters.StudyMaterialAdapter;
import app.adapters.StudyMaterialFileAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.database.StudyMaterialStore;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;

import java.util.ArrayList;

public class search_local extends AppCompatActivity {
    LinearLayout progressLayout;
    String query;
    SearchView searchView;
    CardView fileCard;
    CardView questionCard;
    CardView articleCard;
    RecyclerView fileList;
    RecyclerView questionList;
    RecyclerView articleList;
    LinearLayout stateLayout;
    String studyMaterialId;
    String parentFolderId;
    String parentFolderTitle;
    /**
     * The task most recently started, kept so startSearch can cancel it.
     */
    SearchTask searchTask;

    private void setupSearchListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            // Every submitted query starts a new SearchTask. Returning false keeps the
            // SearchView's default handling.
            @Override
            public boolean onQueryTextSubmit(String submittedText) {
                query = submittedText;

                startSearch();
                return false;
            }
        });
    }

    /**
     * Resets the screen first: every card and list is hidden and the empty state shown, so a
     * previous search leaves nothing behind. The lists are not made visible again here. Each
     * non-empty result list then hides the empty state, shows its card and sets a fresh adapter
     * and count; if all three are empty only the empty state remains. Three questions and no files
     * show only the question card with count 3.
     */
    public void showSearchResults() {
        fileCard.setVisibility(View.GONE);
        questionCard.setVisibility(View.GONE);
        articleCard.setVisibility(View.GONE);
        questionList.setVisibility(View.GONE);
        fileList.setVisibility(View.GONE);
        articleList.setVisibility(View.GONE);
        showEmptyState();
        progressLayout.setVisibility(View.GONE);
        if (StudyMaterialState.studyMaterialQuestions.size() > 0) {
            stateLayout.setVisibility(View.GONE);
            questionCard.setVisibility(View.VISIBLE);
            QuestionAdapter questionAdapter = new QuestionAdapter(
                    this, StudyMaterialState.studyMaterialQuestions
            );
            questionList.setAdapter(questionAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            questionList.setLayoutManager(layoutManager);
            TextView questionCountTv = findViewById(R.id.question_count_tv);
            questionCountTv.setText(String.valueOf(StudyMaterialState.studyMaterialQuestions.size()));
        }

        if (StudyMaterialState.articleBlocks.size() > 0){
            stateLayout.setVisibility(View.GONE);
            articleCard.setVisibility(View.VISIBLE);
            StudyMaterialAdapter articleAdapter = new StudyMaterialAdapter(
                    this, StudyMaterialState.articleBlocks
            );
            articleList.setAdapter(articleAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            articleList.setLayoutManager(layoutManager);
            TextView articleCountTv = findViewById(R.id.article_count_tv);
            articleCountTv.setText(String.valueOf(StudyMaterialState.articleBlocks.size()));
        }

        if (StudyMaterialState.studyMaterialFiles.size() > 0) {
            stateLayout.setVisibility(View.GONE);
            fileCard.setVisibility(View.VISIBLE);
            StudyMaterialFileAdapter fileAdapter = new StudyMaterialFileAdapter(
                    this, StudyMaterialState.studyMaterialFiles
            );
            fileList.setAdapter(fileAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            fileList.setLayoutManager(layoutManager);
            TextView fileCountTv = findViewById(R.id.file_count_tv);
            fileCountTv.setText(String.valueOf(StudyMaterialState.studyMaterialFiles.size()));
        }
    }

    /**
     * Returns a fixed "done" that carries no data; results travel through StudyMaterialState.
     */
    public class SearchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // New lists replace the old ones before the search, so showSearchResults sees only
            // what this run leaves in them.
            StudyMaterialState.articleBlocks = new ArrayList<>();
            StudyMaterialState.studyMaterialFiles = new ArrayList<>();
            StudyMaterialState.studyMaterialQuestions = new ArrayList<>();
            // studyMaterialId, parentFolderId and query are read from the activity's fields when
            // the task runs, not when it is created.
            StudyMaterialStore database = new StudyMaterialStore(search_local.this);
            database.searchFilesRecursive(studyMaterialId, parentFolderId, query);
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, where views may be changed.
            showSearchResults();
        }
    }

    /**
     * The progress view stays visible until onPostExecute calls showSearchResults. A search still
     * running is cancelled, so its results are not shown while the new one fills the lists.
     */
    public void startSearch() {
        stateLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        if (searchTask != null) searchTask.cancel(false);
        searchTask = new SearchTask();
        searchTask.execute();
    }

    /**
     * Shows the no-result image and message with an empty subtitle and hides the state layout's
     * button.
     */
    public void showEmptyState() {
        stateLayout.setVisibility(View.VISIBLE);
        StudyMaterialHelper.showEmptyState(
                stateLayout,
                R.drawable.search_empty,
                "No search result!",
                ""
        );
        View button = stateLayout.findViewById(R.id.button);
        button.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; with the fullscreen flag this
        // removes the title and status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_study_material_search_local);
        searchView = findViewById(R.id.searchView);
        setupSearchListener();
        stateLayout = findViewById(R.id.stateLayout);
        // Hidden so no empty message shows before the first search completes.
        stateLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        studyMaterialId = intent.getStringExtra("study_material_id");
        parentFolderId = intent.getStringExtra("parent_folder_id");
        parentFolderTitle = intent.getStringExtra("parent_folder_title");
        query = intent.getStringExtra("query");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressLayout = findViewById(R.id.progress_layout);
        fileCard = findViewById(R.id.file_card);
        questionCard = findViewById(R.id.question_card);
        articleCard = findViewById(R.id.article_card);
        questionList = findViewById(R.id.questionList);
        fileList = findViewById(R.id.fileList);
        articleList = findViewById(R.id.articleList);
        // setQuery with submit fires the submit listener, which calls startSearch. It must stay
        // after every view the search touches has been found above.
        searchView.setQuery(query, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back; other items go to NavigationMenuHandler and then to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                (new NavigationMenuHandler()).onNavigationItemSelected(this, item);
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles the section right after the clicked view in its parent. The clicked view must be a
     * ViewGroup whose first child is a header with the arrow icon as its second child, and a
     * sibling must follow it. A hidden section is shown with the "less" arrow; a shown one is
     * hidden with the "more" arrow.
     */
    public void on_click_expandable(View view) {
        ViewGroup expandableView = (ViewGroup) view;
        ViewGroup containingLayout = (ViewGroup) expandableView.getParent();
        int positionOfView = containingLayout.indexOfChild(expandableView);
        ViewGroup header = (ViewGroup) expandableView.getChildAt(0);
        ImageView trailIcon = (ImageView) header.getChildAt(1);
        if (containingLayout.getChildAt(positionOfView + 1).getVisibility() == View.GONE) {
            containingLayout.getChildAt(positionOfView + 1).setVisibility(View.VISIBLE);
            trailIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);
        }
        else {
            containingLayout.getChildAt(positionOfView + 1).setVisibility(View.GONE);
            trailIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }
    }

    /**
     * Closes the search screen as the back button does.
     */
    public void onclick_close_search_et(View view) {
        this.onBackPressed();
    }
}
