/*
 * An activity that lists study materials under two tabs: My Materials, read from the local
 * StudyMaterialStore, and Explore, fetched from a web API by keyword. Tab changes, searches,
 * keyword chips and the back key all go through setupTabs and the tab listener to
 * loadMaterialsForTab, which either shows the local list or starts the two network tasks. The
 * fields searchKeyword, materials and keywords are shared between the UI methods and the inner
 * AsyncTasks. Exams are opened by id: a saved copy is resumed or a fresh one is fetched, and
 * startExam passes the exam to CBT through the static StudyMaterialState.
 */
package com.renrebex.renrebex.activities.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.activities.study_material.CBT_RESULT;
import com.renrebex.renrebex.activities.study_material.Update;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.exam.Study_material_exam;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import app.studymaterial.tasks.CodeScreen;
import app.studymaterial.tasks.SpecialCodeDetailsTask;
import app.studymaterial.tasks.SyncWalletTask;
import app.database.StudyMaterialStore;
import androidx.appcompat.app.AppCompatActivity;
import adapters.MaterialAdapter;
import e9.ExamDetailTask;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search extends AppCompatActivity implements com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener, CodeScreen
{
    /**
     * Tab 0 is My Materials and tab 1 is Explore, following the order of tabTitles; many methods
     * branch on the selected position.
     */
    TabLayout materialTabs;
    /**
     * Views inflated for the menu dialogs. The click handlers read their EditTexts, so the
     * matching dialog must have been opened first.
     */
    View specialCodeView, examIdView, syncWalletView;
    /**
     * Holds whichever menu dialog was opened last, so each dialog's button handler can dismiss it.
     */
    AlertDialog dialog;
    public PreferencesManager preferencesManager;
    Toolbar searchToolbar, jambossToolbar;
    EditText searchEditText;
    RecyclerView searchList;
    private TabLayout.OnTabSelectedListener tabListener;
    public LinearLayout progressLayout;
    /**
     * Search results filled by FetchSearchResultsTask and replaced with a new list before each
     * load; showMaterials uses its own local list, not this field.
     */
    public ArrayList<Study_material> materials = new ArrayList<>();
    RelativeLayout noInternetLayout, emptyMaterialLayout, emptySearchLayout;
    ChipGroup keywordChipGroup;
    /**
     * The query as sent: trimmed, with spaces turned into underscores, and empty for an unfiltered
     * browse. It stays null until a search or an Explore load sets it.
     */
    String searchKeyword;


    /**
     * A locally serialized copy of the exam decides the path: an expired copy is deleted and a
     * fresh exam is fetched, an unexpired copy is offered for resume, and no copy means a plain
     * fetch.
     */
    void openSavedExam(String examId)
    {
        Study_material_exam savedExam = Serializer.deserializeExamObject(search.this, examId);
        if (savedExam != null)
        {
            if (savedExam.passedEndingTime())
            {
                // Deleting first means the expired copy is never offered again once the fresh
                // fetch starts.
                Serializer.deleteSavedExamObject(search.this, examId);
                showLoading(examId);
            }else
            {
                showResumeDialog(examId, savedExam);
            }
        } else showLoading(examId);
    }

    public void checkAppVersion()
    {
        PreferencesManager preferencesManager = new PreferencesManager(search.this);
        preferencesManager.setBackgroundColor(getResources().getString(R.string.internet_connection_error_messsage));
        new StudyMaterialStore(this).resetCode();
        StudyMaterialHelper.showDownloadMessage("App out of date", this);
        // The stored status is reset to "supported" whenever the stored version differs from
        // app_version, so the check below can open Update only when the versions match and the
        // stored status is "unsupported".
        if (!getResources().getString(R.string.app_version).equals(preferencesManager.getAppInfoVersion()))
        {
            preferencesManager.setAppInfo("supported");
        }
        if (preferencesManager.getAppInfo().equals("unsupported"))
        {
            Intent intent = new Intent(this, Update.class);
            startActivity(intent);
        }
    }

    /**
     * Hides every other panel and shows progress, then fetches the exam; the task holds only a
     * weak reference, so it does not keep this activity from being collected.
     */
    public void showLoading(String examId)
    {
        showProgressOnly();
        new ExamDetailTask(new WeakReference<>(this), examId).execute();
    }

    /** Done, the progress view gives way to My Materials, as after a wallet sync. */
    @Override
    public void showProgress(boolean shown)
    {
        if (shown) showProgressOnly();
        else showMaterials();
    }

    /**
     * Loads every locally stored material, hides all other panels including the chip row, and
     * binds the list with a new adapter and layout manager.
     */
    public void showMaterials()
    {
        ArrayList<Study_material> materials = new StudyMaterialStore(this).getAllMaterials();
        noInternetLayout.setVisibility(View.GONE);
        emptyMaterialLayout.setVisibility(View.GONE);
        emptySearchLayout.setVisibility(View.GONE);
        keywordChipGroup.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        // An empty store shows the empty panel while the list stays visible, just empty.
        if (materials.size() <= 0) emptyMaterialLayout.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.VISIBLE);
        MaterialAdapter materialAdapter = new MaterialAdapter(this, materials);
        searchList.setAdapter(materialAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        searchList.setLayoutManager(linearLayoutManager);
    }

    /**
     * When Explore is selected, switches back to My Materials without loading anything, clears the
     * search results, then asks whether to reload. The reload itself comes from setupTabs under
     * Refresh, not from this method.
     */
    public void refreshMaterials()
    {
        if (materialTabs.getSelectedTabPosition() == 1)
        {
            selectedTab = 0;

            // The listener is detached so this rebuild does not reach loadMaterialsForTab; the
            // real reload waits for the Refresh button.
            materialTabs.removeOnTabSelectedListener(tabListener);
            setupTabs();
            materialTabs.addOnTabSelectedListener(tabListener);
        }
        materials = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to refresh your materials?");
        builder.setPositiveButton("Refresh", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                noInternetLayout.setVisibility(View.GONE);
                emptyMaterialLayout.setVisibility(View.GONE);
                emptySearchLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);

                // setupTabs reads selectedTab, so it is set before the call; this time the
                // listener is attached, so the selection it makes can trigger the load.
                selectedTab = 0;
                setupTabs();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which){}
        });
        builder.create().show();
    }

    /**
     * Chip suggestions rebuilt by parseKeywords, with the current keyword placed first when it is
     * not empty.
     */
    ArrayList<String> keywords = new ArrayList<>();
    /**
     * The wanted search bar state: callers set it first and then call toggleSearchBar, which only
     * applies it.
     */
    boolean searchBarOpen = false;
    /**
     * Scrolls the chip row back to its start and builds one chip per keyword, checking the one
     * equal to searchKeyword. Tapping a chip runs a new search, which fetches new keywords and
     * rebuilds this row.
     */
    public void showKeywordChips()
    {
        ((HorizontalScrollView)keywordChipGroup.getParent()).fullScroll(View.FOCUS_LEFT);
        keywordChipGroup.setVisibility(View.VISIBLE);
        keywordChipGroup.removeAllViews();
        for(String item : keywords)
        {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.include_choice_chip, null, false);
            chip.setText(item);
            // searchKeyword is in underscore form, and parseKeywords puts it first in keywords, so
            // that first chip is the one checked.
            if (item.equals(searchKeyword)) chip.setChecked(true);
            chip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The chip text goes through onclick_search again, which trims it and turns
                    // spaces into underscores, so " past papers" becomes "past_papers".
                    searchEditText.setText(((Chip)view).getText().toString());
                    onclick_search(view);
                }
            });
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {

                }
            });
            keywordChipGroup.addView(chip);
        }
    }



    /**
     * Finds the tab view again, rebuilds both tabs from tabTitles, and selects selectedTab, which
     * must be 0 or 1 since only two tabs exist. Whether this selection loads materials depends on
     * whether the caller left the tab listener attached.
     */
    public void setupTabs()
    {
        materialTabs = findViewById(R.id.material_tabs);
        materialTabs.removeAllTabs();
        for(String item : tabTitles) materialTabs.addTab(materialTabs.newTab().setText(item));
        materialTabs.getTabAt(selectedTab).select();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item)
    {
        Toast.makeText(search.this, "Check internet connection!", Toast.LENGTH_SHORT).show();
        // Home and refresh are handled here and return true. Every other item goes to
        // NavigationMenuHandler and returns false, so the item is not marked as selected.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.refresh:
                refreshMaterials();
                break;

            default:
                new NavigationMenuHandler().onNavigationItemSelected(search.this, item);
                return false;
        }
        return true;
    }

    public void toggleSearchBar()
    {
        // When open, the search toolbar replaces the main one, takes focus and forces the keyboard
        // up. When closed, the keyboard is hidden through the search box's window token and the
        // main toolbar comes back.
        if(searchBarOpen)
        {
            jambossToolbar.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }else
        {
            jambossToolbar.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * "Start New Exam" is always offered: it deletes the saved copy and fetches a fresh exam. The
     * positive button depends on isSubmitted: a written but unsent exam goes to CBT_RESULT, and
     * anything else continues through startExam.
     */
    public void showResumeDialog(final String examId, final Study_material_exam exam)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("Start New Exam", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Serializer.deleteSavedExamObject(search.this, examId);
                showLoading(examId);
            }
        });
        if (exam.isSubmitted())
        {
            builder.setMessage("This exam is already written and yet to be submitted! \n\nDo you want to Submit already written exam?");
            builder.setPositiveButton("Submit", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The exam reaches CBT_RESULT only through this shared static field, since the
                    // intent carries no extras.
                    StudyMaterialState.studyMaterialExam = exam;
                    Intent intent = new Intent(search.this, CBT_RESULT.class);
                    startActivity(intent);
                }
            });
        }else
        {
            builder.setMessage("There is an uncompleted copy of this exam saved! \n\nDo you want to continue with the already started exam?");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // startExam reads the exam from StudyMaterialState, so it is stored before the
                    // call.
                    StudyMaterialState.studyMaterialExam = exam;
                    startExam();
                }
            });
        }

        builder.create().show();
    }

    /**
     * Shows only the progress panel and leaves the chip row as it is.
     */
    public void showProgressOnly()
    {
        noInternetLayout.setVisibility(View.GONE);
        emptyMaterialLayout.setVisibility(View.GONE);
        emptySearchLayout.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);

        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads StudyMaterialState.studyMaterialExam, which must be set first. examDetails gets an empty
     * first slot and the duration as text; a duration of 60 gives {"", "60"}. The single question
     * list is wrapped in an outer list with one matching title, and CBT opens outside correction
     * mode.
     */
    @Override
    public void startExam()
    {
        StudyMaterialState.keywords = new String[]{"", String.valueOf(StudyMaterialState.studyMaterialExam.getDuration())};

        StudyMaterialState.keywordList = new ArrayList<String>();
        StudyMaterialState.keywordList.add(StudyMaterialState.studyMaterialExam.title);

        ArrayList<ArrayList<Study_material_question>> questionGroups = new ArrayList<>();
        questionGroups.add(StudyMaterialState.studyMaterialExam.questions);
        StudyMaterialState.questionGroups = questionGroups;
        Intent intent = new Intent(search.this, CBT.class);
        intent.putExtra("correctionMode", false);
        startActivity(intent);
    }

    /**
     * Fetches keyword suggestions for searchKeyword and stores them in keywords. It has no
     * onPostExecute, so the chips are drawn later from keywords by
     * FetchSearchResultsTask.onPostExecute.
     */
    public class FetchKeywordsTask extends AsyncTask<Void, Void, String>
    {
        Context context;
        public FetchKeywordsTask(Context context)
        {
            this.context = context;
        }

        private void parseKeywords(String data)
        {
            try
            {
                // A body that is not a JSON array throws here, before keywords is replaced, so the
                // old suggestions remain.
                JSONArray keywordArray = new JSONArray(data);
                keywords = new ArrayList<>();

                // The current keyword goes first, followed by the other suggestions
                if(!searchKeyword.equals("")) keywords.add(searchKeyword);
                for(int i = 0; i < keywordArray.length();i++)
                {
                    // Case-insensitive duplicates of the current keyword are skipped: with
                    // searchKeyword "maths" and a response of ["Maths","physics"], keywords
                    // becomes ["maths","physics"].
                    if(!searchKeyword.toUpperCase().equals(keywordArray.getString(i).toUpperCase())) keywords.add(keywordArray.getString(i));
                }
            } catch (JSONException e) {e.printStackTrace();}
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // The underscore form of the keyword goes straight into the path; an empty keyword
            // leaves the URL ending in "get_keywords/".
            String url = context.getResources().getString(R.string.base_url) + "/api/study_material/get_keywords/" + searchKeyword;
            try
            {
                URL u = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("GET");
                // The 5000 ms limit applies to setting up the connection.
                conn.setConnectTimeout(5000);
                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // Lines are joined without separators, which leaves a JSON body intact.
                while ((line = reader.readLine()) != null)
                {
                    response.append(line);
                }
                String data = response.toString().trim();
                parseKeywords(data);
                // Any exception yields "error", including an HTTP error status, which makes
                // getInputStream throw.
                return "done";
            } catch (Exception e) { e.printStackTrace(); }
            return "error";
        }
    }

    /**
     * Runs the keyword search, parses the reply into materials, and then shows chips and results,
     * but only while Explore is still selected.
     */
    public class FetchSearchResultsTask extends AsyncTask<Void, Void, String>
    {
        Context context;

        public FetchSearchResultsTask(Context context)
        {
            this.context = context;
        }

        public void parseMaterials(String data)
        {
            try
            {
                JSONArray materialArray = new JSONArray(data);
                // materials is replaced only after the body parses as an array. If the second of
                // three elements lacks "price", materials keeps just the first one.
                materials = new ArrayList<>();

                for(int i = 0; i < materialArray.length();i++)
                {
                    Study_material material = new Study_material();
                    JSONObject materialObject = materialArray.getJSONObject(i);
                    material.setId(materialObject.getInt("id"));
                    material.setFreemium(materialObject.getInt("freemium"));
                    material.setTitle(materialObject.getString("title"));
                    material.setDescription(materialObject.getString("description"));
                    material.setImage(materialObject.getString("image"));
                    material.setPrice(materialObject.getInt("price"));
                    // An element without "admin" fails parsing.
                    material.setAdmin(new ObjectMapper().readValue(materialObject.getJSONObject("admin").toString(), User.class));
                    materials.add(material);
                }
            } catch (JSONException | IOException e) {e.printStackTrace();}
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String url;
            // An empty keyword selects the unfiltered endpoint with no trailing path segment.
            if (searchKeyword.equals(""))
                url = context.getResources().getString(R.string.base_url) + "/api/study_material/keywords_search";
            else
                url = context.getResources().getString(R.string.base_url) + "/api/study_material/keywords_search/" + searchKeyword;

            try
            {
                URL u = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    response.append(line);
                }
                String data = response.toString().trim();
                parseMaterials(data);
                return "done";
            } catch (Exception e) { e.printStackTrace(); }
            return "error";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            progressLayout.setVisibility(View.GONE);
            // Progress is hidden in every case, but results that arrive after the user has left
            // Explore are not shown.
            if (materialTabs.getSelectedTabPosition() != 1) return;
            // The chips are built here from whatever keywords holds at this point, because
            // FetchKeywordsTask draws nothing itself.
            showKeywordChips();

            // "error" shows the no-internet panel, an empty successful result shows the
            // empty-search panel, and otherwise the list gets a new adapter.
            if (result.equals("error")) noInternetLayout.setVisibility(View.VISIBLE);
            else if (materials.size() > 0)
            {
                searchList.setVisibility(View.VISIBLE);
                MaterialAdapter materialAdapter = new MaterialAdapter(context, materials);
                searchList.setAdapter(materialAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                searchList.setLayoutManager(linearLayoutManager);
            } else emptySearchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the tab listener. Tab 0 shows the local materials. Tab 1 clears the query, shows
     * progress and starts both tasks for an unfiltered browse.
     */
    public void loadMaterialsForTab()
    {
        if (materialTabs.getSelectedTabPosition() == 0) //My Materials
        {
            showMaterials();
            return;
        }
        // Explore
        searchEditText.setText("");
        // With an empty keyword the unfiltered endpoint is used, and parseKeywords adds no current
        // keyword at the front.
        searchKeyword = "";

        noInternetLayout.setVisibility(View.GONE);
        emptyMaterialLayout.setVisibility(View.GONE);
        emptySearchLayout.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);

        progressLayout.setVisibility(View.VISIBLE);

        materials = new ArrayList<>();
        new FetchKeywordsTask(this).execute();
        new FetchSearchResultsTask(this).execute();
    }

    /**
     * The index that setupTabs selects; it is set to 0 or 1 before each rebuild.
     */
    int selectedTab = 0;
    String[] tabTitles = {"My Materials", "Explore"};

    /**
     * From My Materials it switches to Explore with the listener attached, so the selection starts
     * the load. On Explore it reloads directly, because reselecting a tab only reaches the empty
     * onTabReselected.
     */
    public void explore(View view)
    {
        if (materialTabs.getSelectedTabPosition() == 0)
        {
            selectedTab = 1;
            setupTabs();
        }else loadMaterialsForTab();
    }

    public void get_exam_clicked(View view)
    {
        // The exam id comes from the view inflated for the Exam dialog, so that dialog must be
        // open.
        String examId = ((EditText)examIdView.findViewById(R.id.exam_id_et)).getText().toString().trim();
        if (examId.equals("")) Toast.makeText(search.this, "please, enter Exam Id", Toast.LENGTH_SHORT).show();
        else
        {
            Button getExamBtn = (Button) view;
            // Disabling and dimming the button blocks a second tap while the dialog closes.
            getExamBtn.setEnabled(false);
            getExamBtn.setAlpha(0.4f);
            openSavedExam(examId);
            dialog.dismiss();
        }
    }

    public void noInternetTryAgain(View view)
    {
        // Retrying runs the Explore load again, or switches to Explore first if My Materials is
        // selected.
        explore(view);
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through three states in order: close the search bar, leave Explore for My
        // Materials, and finally confirm exit.
        if (searchBarOpen)
        {
            searchBarOpen = false;
            toggleSearchBar();
        } else if (materialTabs.getSelectedTabPosition() == 1)
        {
            selectedTab = 0;
            // The listener is attached here, so selecting tab 0 reloads the local list.
            setupTabs();
        } else StudyMaterialHelper.confirmExit(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_search);

        preferencesManager = new PreferencesManager(this);
        // Clears any exam left in the shared state, so later flows start with no exam set.
        StudyMaterialState.studyMaterialExam = null;

        searchToolbar = findViewById(R.id.toolbar_search);
        searchEditText = searchToolbar.findViewById(R.id.search_et);
        jambossToolbar = findViewById(R.id.jamboss_toolbar);
        progressLayout = findViewById(R.id.progress_layout);
        noInternetLayout = findViewById(R.id.no_internet_connection_layout);
        emptyMaterialLayout = findViewById(R.id.empty_material_layout);
        emptySearchLayout = findViewById(R.id.empty_search);
        keywordChipGroup = findViewById(R.id.keyword_chip_group);
        searchList = findViewById(R.id.searchList);

        checkAppVersion();
        setSupportActionBar(jambossToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View searchLayout = findViewById(R.id.search_icon);
        searchLayout.setVisibility(View.VISIBLE);
        ((TextView) jambossToolbar.findViewById(R.id.toolbar_title)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action runs a search; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    onclick_search(v);
                    return true;
                }
                return false;
            }
        });

        // The tabs are built before the listener is attached further down, so this selection loads
        // nothing and showMaterials does the first load.
        setupTabs();
        // keywords is still empty here, so the chip row appears with no chips.
        showKeywordChips();
        // searchBarOpen starts false, so this hides the search toolbar and shows the main one.
        toggleSearchBar();
        showMaterials();

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        // Returning false means the tapped item is not marked as selected; the first item stays
        // checked.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {
                new NavigationMenuHandler().onNavigationItemSelected(search.this, item);
                return false;
            }
        });
        // Only onTabSelected does anything. Reselecting a tab does nothing, which is why explore
        // calls loadMaterialsForTab itself.
        tabListener = new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                loadMaterialsForTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }
        };
        materialTabs.addOnTabSelectedListener(tabListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.material_list_menu, menu);
        // Opens the dialog that sync_with_wallet_id_clicked reads.
        menu.add(Menu.NONE, R.id.sync_wallet, Menu.NONE, "Sync wallet");
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each dialog case inflates a fresh view and stores the dialog in the dialog field, so
        // that dialog's button handler can read the view and dismiss it.
        switch (item.getItemId())
        {
            case R.id.get_exam:
                examIdView = getLayoutInflater().inflate(R.layout.dialog_get_exam, null);
                AlertDialog alertDialog = new AlertDialog.Builder(search.this).create();
                alertDialog.setTitle("Exam");
                dialog = alertDialog;
                dialog.setView(examIdView);
                dialog.show();
                return true;

            case R.id.special_code:
                // On Explore, the tabs switch to My Materials with the listener detached, so the
                // list is not reloaded at this point.
                if (materialTabs.getSelectedTabPosition() == 1)
                {
                    selectedTab = 0;

                    materialTabs.removeOnTabSelectedListener(tabListener);
                    setupTabs();
                    materialTabs.addOnTabSelectedListener(tabListener);
                }

                specialCodeView = getLayoutInflater().inflate(R.layout.dialog_special_code, null);
                AlertDialog specialCodeDialog = new AlertDialog.Builder(search.this).create();
                specialCodeDialog.setTitle("Special Code");
                dialog = specialCodeDialog;
                dialog.setView(specialCodeView);
                dialog.show();
                return true;

            case R.id.refresh:
                refreshMaterials();
                return true;

            case R.id.sync_wallet:
                syncWalletView = getLayoutInflater().inflate(R.layout.dialog_sync_wallet, null);
                dialog = new AlertDialog.Builder(search.this).create();
                dialog.setTitle("Sync Wallet");
                dialog.setView(syncWalletView);
                dialog.show();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Items not handled above go to NavigationMenuHandler and then to the default handling.
        new NavigationMenuHandler().onNavigationItemSelected(search.this, item);
        return super.onOptionsItemSelected(item);
    }

    public void onclick_clear_search_et(View view)
    {
        // The first tap clears the text, and a tap on an already empty box closes the search bar.
        if (searchEditText.getText().toString().equals(""))
        {
            searchBarOpen = false;
            toggleSearchBar();
            return;
        }
        searchEditText.setText("");
    }

    public void onclick_close_search_et(View view)
    {
        searchBarOpen = false;
        toggleSearchBar();
    }
    
    /**
     * Switches to Explore with the listener detached, so the tab change does not start the
     * unfiltered browse, then runs the keyword search itself.
     */
    public void onclick_search(View view)
    {
        if (materialTabs.getSelectedTabPosition() == 0)
        {
            selectedTab = 1;
            materialTabs.removeOnTabSelectedListener(tabListener);
            setupTabs();
            materialTabs.addOnTabSelectedListener(tabListener);
        }

        StudyMaterialHelper.checkStoragePermissions(search.this);
        // The old results are cleared even when the keyword turns out to be empty below.
        materials = new ArrayList<>();
        // " past papers " becomes "past_papers", and this form is what both tasks put in the URL.
        searchKeyword = searchEditText.getText().toString().trim().replace(" ", "_");
        if (searchKeyword.equals(""))
        {
            Toast.makeText(search.this, "please, enter search keyword", Toast.LENGTH_SHORT).show();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            return;
        }

        noInternetLayout.setVisibility(View.GONE);
        emptyMaterialLayout.setVisibility(View.GONE);
        emptySearchLayout.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        // The keyboard is hidden through the focused view's token; with no focused view, this step
        // is skipped.
        View focusedView = getCurrentFocus();
        if (focusedView != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // Both tasks read the searchKeyword field when they run, so they use the keyword set
        // above.
        new FetchKeywordsTask(this).execute();
        new FetchSearchResultsTask(this).execute();
    }

    public void onclick_search_icon(View view)
    {
        searchBarOpen = true;
        toggleSearchBar();
    }

    public void submit_special_code_clicked(View view)
    {
        // Reads from the view inflated for the Special Code dialog, so that dialog must have been
        // opened from the menu.
        EditText codeEditText = specialCodeView.findViewById(R.id.special_code_et);
        String special_code = codeEditText.getText().toString().trim();

        if (special_code.equals("")) Toast.makeText(search.this, "please, enter code", Toast.LENGTH_SHORT).show();
        else
        {
            dialog.dismiss();
            showProgressOnly();
            // An empty code gets a toast and the dialog stays open. Otherwise the dialog closes,
            // progress shows, and the task holds only a weak reference to this activity.
            new SpecialCodeDetailsTask(new WeakReference<>(this), special_code).execute();
        }
    }

    public void sync_with_wallet_id_clicked(View view)
    {
        // Reads from the Sync Wallet dialog's view. An empty id gets a toast, and otherwise the
        // dialog closes and SyncWalletTask starts with this activity passed directly.
        EditText el = syncWalletView.findViewById(R.id.sync_with_wallet_id_et);
        String wallet_id = el.getText().toString().trim();

        if (wallet_id.equals("")) Toast.makeText(search.this, "please, enter PC's wallet ID", Toast.LENGTH_SHORT).show();
        else
        {
            dialog.dismiss();
            showProgressOnly();
            new SyncWalletTask(search.this, wallet_id).execute();
        }
    }
}
