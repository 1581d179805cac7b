/*
 * Shows a list of study materials passed in through the launching intent's "BUNDLE" extra, along
 * with a row of keyword chips, and lets the user search for more. Submitting a query, either typed
 * or by tapping a chip, runs searchMaterials. That starts two background jobs: LoadKeywordsTask
 * fetches keywords for the query and rebuilds the chips, and MaterialListTask receives a weak
 * reference to this activity plus the query. The fields query, keywords and materials are shared
 * between the UI handlers and the keyword task. Public members such as progressBar, setMaterials,
 * showMaterials and showOfflineState are open to code holding the activity.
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
import com.renrebex.renrebex.models.material.Study_material;

import app.studymaterial.tasks.MaterialListTask;

import adapters.MaterialAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

/*
this activity displays a list of study_materials and keyword chips.
searching loads new materials via @MaterialListTask
 */

public class MaterialListActivity extends androidx.appcompat.app.AppCompatActivity {
    Toolbar toolbar;
    RecyclerView materialsRecyclerView;
    public ProgressBar progressBar;
    BottomNavigationView bottomNavigationView;
    SearchView searchView;
    ChipGroup keywordChipGroup;
    View stateLayout;

    /**
     * Holds the last submitted search text. It starts empty, so showMaterials shows the intent's
     * list instead of the empty-search state, even when that list is empty.
     */
    String query = "";
    /**
     * Drives the chip row; when it is empty, showKeywordChips hides the chip group.
     */
    ArrayList<String> keywords = new ArrayList<>();
    ArrayList<Study_material> materials = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
        // this activity is loaded with the materials passed in the intent,
        // you can also search new keywords
        toolbar = findViewById(R.id.toolbar);
        materialsRecyclerView = findViewById(R.id.materialsRecView);
        progressBar = findViewById(R.id.progressBar);
        searchView = findViewById(R.id.searchView);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        keywordChipGroup = findViewById(R.id.keyword_chip_group);
        stateLayout = findViewById(R.id.stateLayout);
        stateLayout.setVisibility(View.GONE);

        // set value of materials
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        // The intent must carry the bundle with a "materials" list. Without the bundle,
        // getBundleExtra returns null and the calls below throw, and a null list would throw at
        // size() in showMaterials.
        materials = (ArrayList<Study_material>) bundle.getSerializable("materials");
        // set value of keywords
        if (bundle.getStringArrayList("keywords") != null){
            keywords = bundle.getStringArrayList("keywords");
        }
        // bundle value of mode
        String bundleMode = bundle.getString("mode", "");
        // A missing "spaceID" reads as 0, which the EXPLORE branch treats as "no space".
        int spaceId = bundle.getInt("spaceID",0);
        // show the materials
        showMaterials();

        // In EXPLORE mode the second bottom item is checked, and the search bar shows only when
        // spaceID is 0. For example, mode "EXPLORE" with spaceID 7 hides the search bar and
        // empties keywords, so showKeywordChips later hides the chips. Any other mode checks the
        // first item.
        if (bundleMode.equals("EXPLORE")){
            bottomNavigationView.getMenu().getItem(1).setChecked(true);
            if (spaceId == 0) {
                searchView.setVisibility(View.VISIBLE);
            } else{
                searchView.setVisibility(View.GONE);
                keywords = new ArrayList<>();
            }
        } else {
            bottomNavigationView.getMenu().getItem(0).setChecked(true);
        }
        // on item selected
        bottomNavigationView.setOnItemSelectedListener(this::onBottomNavItemSelected);
        // setup the search view
        setupSearchView();

        // code to setup the toolbar
        setSupportActionBar(toolbar);
        // the following code shows the back icon
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        // The action bar is the toolbar set just above, so this depends on setSupportActionBar
        // running first.
        actionBar.setDisplayShowTitleEnabled(false);
        // the following code is used to setup the parent's navigation
        // and user navigation
        StudyMaterialHelper.setToolbarTitle(toolbar, "back", false);

        // The up arrow's taps arrive as android.R.id.home in onOptionsItemSelected, which turns
        // them into a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // Chips are built last, after the mode branch may have cleared keywords.
        showKeywordChips();

    }

    /**
     * Returning true lets the tapped item show as selected.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        new NavigationMenuHandler().onNavigationItemSelected(this, item);
        return true;
    }

    /**
     * Submitting the chip text through the search view goes through onQueryTextSubmit, so a chip
     * tap sets query and searches exactly like a typed search.
     */
    private void onKeywordChipClicked(View view) {
        Chip clickedChip = (Chip) view;
        String keyword = clickedChip.getText().toString();
        searchView.setQuery(keyword, true);
    }

    private static void onChipCheckedChanged(CompoundButton btnView, boolean isChecked) {
    }

    /**
     * Clears both the field and the search box, then searches with an empty query.
     */
    private void onExploreClicked(View view) {
        query = "";
        searchView.setQuery(query, false);
        searchMaterials();
    }

    /**
     * Repeats the last search with the current query unchanged.
     */
    private void onRetryClicked(View view) {
        searchMaterials();
    }
    // this method sets listener on submit and input change
    // events on the search view
    private void setupSearchView(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone starts no search; a search starts on submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String stringQuery) {
                // The shared field is set before searching because both background tasks read
                // query.
                query = stringQuery;
                searchMaterials();
                return false;
            }
        });
    }
    /**
     * The keyword task starts first. Then the UI switches to loading: any state screen and the
     * list are hidden, and the progress bar is shown. The list task receives the query string at
     * call time.
     */
    private void searchMaterials(){
        new LoadKeywordsTask().execute();
        searchView.clearFocus();
        stateLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        materialsRecyclerView.setVisibility(View.GONE);
        new MaterialListTask(new WeakReference<>(this), query).execute();
    }
    // this method takes in the ArrayList of Materials(materials)
    // and passes them to the adapter to display them to the user
    public void showMaterials(){
        // The empty-search state needs both zero materials and a non-empty query. An empty initial
        // list with query "" shows an empty list, while query "math" with no results shows the
        // empty state. Each call sets a new adapter and layout manager, replacing the previous
        // list.
        if (materials.size() == 0 && !query.equals("")){
            showEmptySearchState();
        }else{
            materialsRecyclerView.setVisibility(View.VISIBLE);
            MaterialAdapter adapter = new MaterialAdapter(this, this.materials);
            materialsRecyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            materialsRecyclerView.setLayoutManager(linearLayoutManager);
        }
    }
    public void showKeywordChips(){
        // The chip group's parent must be a HorizontalScrollView, or this cast throws. Scrolling
        // fully left keeps the first chip in view after a rebuild.
        HorizontalScrollView scrollView = ((HorizontalScrollView)keywordChipGroup.getParent());
        scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
        if (keywords.size() == 0){
            keywordChipGroup.setVisibility(View.GONE);
        }else{
            keywordChipGroup.setVisibility(View.VISIBLE);
            // Old chips are removed first, so repeated calls rebuild the row instead of appending
            // duplicates.
            keywordChipGroup.removeAllViews();
            for (String keyword : keywords) {
                Chip chip = (Chip) getLayoutInflater()
                        .inflate(R.layout.include_choice_chip, null, false);
                chip.setText(keyword);
                // The chip whose text matches the current query is shown checked.
                if (keyword.equals(query)){
                    chip.setChecked(true);
                }
                chip.setOnClickListener(this::onKeywordChipClicked);
                chip.setOnCheckedChangeListener(MaterialListActivity::onChipCheckedChanged);
                keywordChipGroup.addView(chip);
            }
        }

    }
    // this is shown when a search returns no materials
    public void showEmptySearchState(){
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.search_empty,
                getString(R.string.no_search_result_title),
                getString(R.string.no_search_result_desc));

        // The state layout must contain a Button with id button. Each state screen relabels and
        // rewires this same button.
        Button exploreButton = stateLayout.findViewById(R.id.button);
        exploreButton.setText("  Explore  ");
        exploreButton.setOnClickListener(this::onExploreClicked);
    }

    /**
     * Only replaces the list; showMaterials must be called afterwards to display it.
     */
    public void setMaterials(ArrayList<Study_material> materials) {
        this.materials = materials;
    }
    // this is shown on no interners connectivety
    public void showOfflineState(){
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.no_wifi,
                "No Internet Connection!","");

        Button retryButton = stateLayout.findViewById(R.id.button);
        retryButton.setText("  Try Again  ");
        retryButton.setOnClickListener(this::onRetryClicked);
    }
    /**
     * Inner task that reads the activity's query and keywords. It reports failure with the string
     * "error" rather than null.
     */
    public class LoadKeywordsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // the query is encoded so it stays a single path segment
            String endpoint = getResources().getString(R.string.base_url)
                    + "/api/study_material/get_keywords/"
                    + Uri.encode(query);
            HttpURLConnection conn = null;
            try{
                URL url = new URL(endpoint);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Gives up connecting after 5000 milliseconds; a timeout is caught below and
                // yields "error".
                conn.setConnectTimeout(5000);
                conn.connect();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line = "";
                // Lines are joined without separators, which leaves the JSON text intact.
                while ((line = reader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
                reader.close();
                return stringBuilder.toString().trim();

            }catch (Exception e){
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            // Reached after any exception (malformed URL, connect failure, an error response
            // thrown by getInputStream, read failure), so onPostExecute sees "error".
            return "error";
        }
        @Override
        protected void onPostExecute(String rawJson) {
            super.onPostExecute(rawJson);
            // Skips work when the activity is closing, and on "error" leaves the existing chips
            // unchanged.
            if (!isFinishing() && !rawJson.equals("error")){
                try{
                    StudyMaterialJsonParser parser = new StudyMaterialJsonParser();
                    JSONArray jsonArray = new JSONArray(rawJson);
                    // The current query is read now, at completion time, and the parser's result
                    // fully replaces keywords. A JSON parsing failure keeps the old chips.
                    keywords = parser.prependDistinct(jsonArray, query);
                    showKeywordChips();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    // this method overrides the android super's onOptionsItemSelected.
    // it manages the back key behaviour
    // @params (MenuItem item) the selected menu item.
    // @returns true for the back key
    // other items are passed to the NavigationMenuHandler.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow consumes the event after going back. Other items are passed to
        // NavigationMenuHandler first and then to the default handling, whose result is returned.
        if (itemId == android.R.id.home){
            onBackPressed();
            return true;
        }else {
            new NavigationMenuHandler().onNavigationItemSelected(this, item);
        }
        return super.onOptionsItemSelected(item);
    }
}
