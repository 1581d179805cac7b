/*
 * Shows a list of study spaces handed in through the launching intent and lets the user search
 * them. Each search-text change, keyword-chip tap, Explore or Try Again goes through loadSpaces,
 * which starts FetchKeywordsTask to refresh the keyword chips and SearchSpacesTask to fetch
 * matching spaces. The activity passes itself to SearchSpacesTask through a weak reference, and
 * exposes setSpaces, showSpaces, showNoResults, showNoInternet and progressBar publicly. The
 * fields query, keywords and spaces are the state shared by the listeners, both tasks and the show
 * methods.
 */
package com.renrebex.renrebex.activities.space;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.models.StudySpace;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

import spaces.SpaceAdapter;
import tasks.SearchSpacesTask;

public class SpaceListActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView spacesRecyclerView;
    public ProgressBar progressBar;
    BottomNavigationView bottomNavigation;
    SearchView searchView;
    View stateLayout;
    String mode;
    ChipGroup keywordChipGroup;
    /**
     * Keywords shown as chips; replaced as a whole by FetchKeywordsTask results, and cleared in
     * EXPLORE mode when a space id is given.
     */
    ArrayList<String> keywords = new ArrayList<>();
    ArrayList<StudySpace> spaces = new ArrayList<>();
    /**
     * Current search text; empty means plain browsing, which showSpaces treats differently from a
     * search. It is also appended to the keyword endpoint.
     */
    String query="";
    /**
     * Only swaps the list reference; nothing is redrawn until showSpaces is called.
     */
    public void setSpaces(ArrayList<StudySpace> spaces){this.spaces=spaces;}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_list);
        toolbar =  findViewById(R.id.toolbar);
        spacesRecyclerView = findViewById(R.id.spacesRecView);
        progressBar = findViewById(R.id.progressBar);
        searchView = findViewById(R.id.searchView);
        bottomNavigation = findViewById(R.id.bottomNavigationView);
        stateLayout = findViewById(R.id.stateLayout);
        keywordChipGroup = findViewById(R.id.keyword_chip_group);
        stateLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("BUNDLE");
        // The intent must carry a "BUNDLE" extra holding a serializable list under "spaces",
        // otherwise args or spaces is null and the code below fails.
        spaces = (ArrayList<StudySpace>) args.getSerializable("spaces");
        if (args.getStringArrayList("keywords")!=null) keywords = args.getStringArrayList("keywords");
        // Defaults to "" so the equals check below cannot meet a null mode.
        mode = args.getString("mode", "");
        int spaceId = args.getInt("spaceID", 0);
        // query is still "" here, so an empty incoming list shows an empty list rather than the
        // no-results state.
        showSpaces();
        // EXPLORE checks the second bottom item. A spaceID of 0 shows the search box; any other id
        // hides it and empties keywords, so showKeywordChips at the end hides the chip group.
        if (mode.equals("EXPLORE")) {
            bottomNavigation.getMenu().getItem(1).setChecked(true);
            if (spaceId==0) searchView.setVisibility(View.VISIBLE);
            else {
                searchView.setVisibility(View.GONE);
                keywords = new ArrayList<>();
            }
        }
        else bottomNavigation.getMenu().getItem(0).setChecked(true);
        bottomNavigation.setOnItemSelectedListener(item->onBottomItemSelected(item));
        setupSearchListener();
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden because StudyMaterialHelper writes the title into the
        // toolbar itself.
        actionBar.setDisplayShowTitleEnabled(false);
        StudyMaterialHelper.setToolbarTitle(toolbar, "back", false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        showKeywordChips();
    }

    /**
     * Resets the screen to a loading state: empty-state view and list hidden, progress bar shown,
     * before both tasks start. Every call creates new tasks with the current query; earlier tasks
     * keep running.
     */
    private void loadSpaces(){
        new FetchKeywordsTask().execute();
        searchView.clearFocus();
        stateLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        spacesRecyclerView.setVisibility(View.GONE);
        new SearchSpacesTask(new WeakReference<>(this), query).execute();
    }

    private boolean onBottomItemSelected(MenuItem menuItem){
        NavigationMenuHandler navHandler = new NavigationMenuHandler();
        navHandler.onNavigationItemSelected(this, menuItem);
        return true;
    }

    private void onKeywordChipClick(View v){
        Chip chip = (Chip) v;
        // Putting the chip text into the search box changes the text, which reaches
        // onQueryTextChange and so starts a search for that keyword.
        searchView.setQuery(chip.getText().toString(), true);
    }

    static private void onKeywordChipChecked(CompoundButton c, boolean checked){

    }

    private void onExploreClick(View view){
        // The query is cleared before loadSpaces so both the keyword fetch and the space search
        // use the empty text.
        query = "";
        searchView.setQuery("", false);
        loadSpaces();
    }

    private void onRetryClick(View view){
        loadSpaces();
    }

    private void setupSearchListener(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String submittedText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                loadSpaces();
                return false;
            }
        });
    }

    public void showSpaces(){
        // Example: no spaces with query "abc" gives the no-results state; no spaces with query ""
        // just shows an empty list.
        if (spaces.size()==0 && !query.equals("")) {
            showNoResults();
            return;
        }
        spacesRecyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on each call, so the list always reflects the current spaces
        // field.
        SpaceAdapter adapter = new SpaceAdapter(this, spaces, mode);
        spacesRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        spacesRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Inner task that reads the activity's query when it runs in the background, not when it is
     * created, and writes keywords back on the main thread.
     */
    public class FetchKeywordsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Uri.encode escapes the query for the URL path; an empty query leaves the path ending
            // in a slash.
            String endpoint = getResources().getString(R.string.base_url) + "/api/study_material/get_keywords/" + Uri.encode(query);
            HttpURLConnection conn = null;
            try {
                URL url = new URL(endpoint);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.connect();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                // Lines are joined without separators and trimmed before being parsed as a JSON
                // array.
                return sb.toString().trim();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            // Any failure, including a timeout after the 5-second connect limit, yields the
            // literal "error", which onPostExecute treats as no result.
            return "error";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Skips UI work when the activity is closing; a failed or unparsable response leaves
            // the existing chips unchanged.
            if (!isFinishing() && !response.equals("error")){
                try {
                    StudyMaterialJsonParser jsonParser = new StudyMaterialJsonParser();
                    JSONArray materialKeywords = new JSONArray(response);
                    keywords = jsonParser.prependDistinct(materialKeywords, query);
                    showKeywordChips();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

    }

    public void showKeywordChips(){
        // Assumes the chip group sits directly inside a HorizontalScrollView; scrolling it back to
        // the start shows the first chips after a refresh.
        HorizontalScrollView parent = (HorizontalScrollView) keywordChipGroup.getParent();
        parent.fullScroll(View.FOCUS_LEFT);
        if (keywords.size()==0) {
            keywordChipGroup.setVisibility(View.GONE);
            return;
        }
        keywordChipGroup.setVisibility(View.VISIBLE);
        // Old chips are removed first so repeated calls do not pile up duplicates.
        keywordChipGroup.removeAllViews();
        for (String keyword : keywords){
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.include_choice_chip, null, false);
            chip.setText(keyword);
            // The chip whose text equals the current query is shown checked.
            if (keyword.equals(query))chip.setChecked(true);
            chip.setOnClickListener(view->onKeywordChipClick(view));
            chip.setOnCheckedChangeListener((c,checked)->onKeywordChipChecked(c,checked));
            keywordChipGroup.addView(chip);
        }
    }

    public void showNoResults(){
        // Fills the shared state view with the no-results message; its button runs onExploreClick,
        // which clears the search.
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.search_empty,
                getString(R.string.no_search_result_title), getString(R.string.no_search_result_desc));
        Button button = stateLayout.findViewById(R.id.button);
        button.setText("  Explore  ");
        button.setOnClickListener(view->onExploreClick(view));
    }

    /**
     * Reuses the same state view for a connection failure; its button reruns loadSpaces with the
     * unchanged query.
     */
    public void showNoInternet(){
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.no_wifi,
                "No Internet Connection!", "");
        Button button = stateLayout.findViewById(R.id.button);
        button.setText("  Try Again  ");
        button.setOnClickListener(view->onRetryClick(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; any other item goes to NavigationMenuHandler before
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        NavigationMenuHandler navHandler = new NavigationMenuHandler();
        navHandler.onNavigationItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }
}
