/*
 * Shows one study space as a row of sub-spaces and a row or list of materials, or the top-level
 * Home or Explore screen when no space id is passed, and also hosts the exam and special-code
 * dialogs. onCreate reads the "mode" and "spaceID" extras and then either builds the space from
 * the local repository (showHomeState) or starts background tasks that load it online
 * (loadSpaceContent). The fields mode, spaceId, isSaved, searchQuery and keywords are shared state
 * read by updateActionButtons, refreshSpaceView and the section builders, so they have to be set
 * before those run. The background tasks get this activity through a WeakReference, and
 * setStudySpace, refreshSpaceView, showNoInternetState and showProgress are public so code outside
 * the class can call them. Exams reach CBT and CBT_RESULT through static fields of
 * StudyMaterialState instead of intent extras.
 */
package com.renrebex.renrebex.activities.space;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.activities.study_material.CBT_RESULT;
import com.renrebex.renrebex.activities.study_material.Update;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.StudySpace;
import com.renrebex.renrebex.models.exam.Study_material_exam;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import adapters.MaterialAdapter;
import builders.MaterialListBuilder;
import builders.SpaceListBuilder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.database.StudyMaterialStore;
import app.db.StudySpaceRepository;
import e9.ExamDetailTask;
import app.studymaterial.tasks.RefreshDataTask;
import app.studymaterial.tasks.CodeScreen;
import app.studymaterial.tasks.SpecialCodeDetailsTask;
import app.session.FormValidator;
import app.session.ValidationRule;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Implements CodeScreen, and overrides its showProgress and startExam so that tasks given a
 * WeakReference to this activity can drive the progress bar and start an exam.
 */
public class SpaceDetailActivity extends AppCompatActivity implements CodeScreen {

    /**
     * Built in onCreate. Used for the saved check on spaceId and, in refreshSpaceView, to compare
     * a saved space with its freshly loaded copy.
     */
    StudySpaceRepository repository;

    Toolbar toolbar;
    SearchView searchView;
    /**
     * True when spaceId is already stored locally. It is set in onCreate and flipped by the save
     * and delete clicks, and it decides whether the save button or the delete icon is shown.
     */
    boolean isSaved = false;
    BottomNavigationView bottomNavigation;

    LinearLayout spacesSection;
    RecyclerView materialsList;
    LinearLayout materialsSection;

    /**
     * Labels for the keyword chips. KeywordsTask replaces this list, and it is passed to the list
     * screens in the "BUNDLE" extra. It is reset to empty inside a nested space.
     */
    ArrayList<String> keywords = new ArrayList<>();
    /**
     * An empty string means no search is active. It is set on search submit and sent in both the
     * keyword request and the search task. When a load returns nothing, an empty query shows the
     * empty-space state, and a non-empty query shows the no-results state.
     */
    public String searchQuery = "";
    ChipGroup keywordChipGroup;

    public ProgressBar progressBar;
    ScrollView stateLayout;


    TextView spaceTitle;
    private StudySpace studySpace;

    /**
     * "EXPLORE" means the space is browsed online. Any other value, including a missing extra
     * normalised to "", means the locally saved Home view.
     */
    private String mode = "";
    /**
     * Zero stands for the top-level screen with no parent space. Any other value is the id of the
     * space being shown.
     */
    private int spaceId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_detail);
        // Checks storage permissions and the app version before any views are bound, so the Update
        // screen can be opened first if it is needed.
        StudyMaterialHelper.checkStoragePermissions(SpaceDetailActivity.this);
        checkAppVersion();


        toolbar = findViewById(R.id.toolbar);
        materialsSection = findViewById(R.id.include_material_HScrollview);
        spacesSection = findViewById(R.id.include_space_HScrollview);
        progressBar = findViewById(R.id.progressBar);
        keywordChipGroup = findViewById(R.id.keyword_chip_group);
        searchView = findViewById(R.id.searchView);
        spaceTitle = findViewById(R.id.spaceTitleTextView);
        stateLayout = findViewById(R.id.stateLayout);
        materialsList = findViewById(R.id.materialsRecView);


        // The state layout stays hidden until an empty, no-results or no-internet state fills it.
        stateLayout.setVisibility(View.GONE);
        bottomNavigation = findViewById(R.id.bottomNavigationView);

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        // A missing "mode" extra is turned into "" so the later mode.equals calls can't throw on
        // null.
        if (mode == null) mode = "";
        spaceId = intent.getIntExtra("spaceID", 0);
        repository = new StudySpaceRepository(SpaceDetailActivity.this);
        // Must run after spaceId is read. With the default id of 0, this checks whether a space
        // with id 0 is stored.
        isSaved = repository.hasStudySpace(spaceId);

        spaceTitle.setText("Explore");
        // Menu item 1 is checked for Explore and item 0 for Home, matching the title set in each
        // branch. Explore loads online, while Home reads only local data.
        if (mode.equals("EXPLORE")) {
            bottomNavigation.getMenu().getItem(1).setChecked(true);
            spaceTitle.setText("Explore");
            loadSpaceContent();
        }else{
            spaceTitle.setText("Home");
            bottomNavigation.getMenu().getItem(0).setChecked(true);
            showHomeState();
        }
        // Bottom navigation taps are all passed to NavigationMenuHandler by onNavItemSelected.
        bottomNavigation.setOnItemSelectedListener(this::onNavItemSelected);
        setupSearchListener();

        // show navigation menu with tool bar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar that was just installed by setSupportActionBar,
        // so it is not null here.
        actionBar.setDisplayShowTitleEnabled(false);
        // The top level shows the profile toolbar and the search box. A nested space hides search,
        // clears the keywords and shows a back arrow instead.
        if (spaceId == 0) {
            StudyMaterialHelper.setupToolbarProfile(SpaceDetailActivity.this, toolbar);
        } else {
            searchView.setVisibility(View.GONE);
            keywords = new ArrayList<>();
            StudyMaterialHelper.setToolbarTitle(toolbar, "back", false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }
    }

    @Override
    public void onBackPressed() {
        // At the top level, leaving the screen goes through a confirm-exit helper. Inside a nested
        // space it just pops back to the previous screen.
        if (spaceId == 0) {
            StudyMaterialHelper.confirmExit(SpaceDetailActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.material_list_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // general manipulation of the menu
        androidx.appcompat.app.AlertDialog alertDialog;
        // The exam and special-code cases store the dialog in the dialog field and the inflated
        // view in examView or specialCodeView. get_exam_clicked and submit_special_code_clicked
        // read those fields, so they only work after the matching dialog has been opened here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.get_exam:
                examView = getLayoutInflater().inflate(R.layout.dialog_get_exam, null);
                alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
                alertDialog.setTitle("Exam");
                dialog = alertDialog;
                alertDialog.setView(examView);
                alertDialog.show();
                return true;
            case R.id.special_code:
                specialCodeView = getLayoutInflater().inflate(R.layout.dialog_special_code, null);
                alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
                alertDialog.setTitle("Special Code");
                dialog = alertDialog;
                alertDialog.setView(specialCodeView);
                alertDialog.show();
                return true;
            case R.id.refresh:
                confirmRefresh();
                return true;
            default:
                // Items not handled above go to NavigationMenuHandler, and are then also passed to
                // the superclass.
                new NavigationMenuHandler().onNavigationItemSelected(this, item);
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Used instead of the horizontal materials row when the space has materials but no sub-spaces.
     * It sets a new adapter and vertical layout manager on each call.
     */
    public void showMaterialsAdapter() {
        materialsList.setVisibility(View.VISIBLE);
        MaterialAdapter materialAdapter = new MaterialAdapter(this, studySpace.getMaterials());
        materialsList.setAdapter(materialAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        materialsList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Stops at an empty exam code. Otherwise the button is disabled and dimmed to 0.4 alpha to
     * block repeat taps, the saved copy is checked or the exam is fetched, and the dialog is
     * closed.
     */
    public void get_exam_clicked(View v) {
        TextInputEditText examCode_et = examView.findViewById(R.id.exam_id_et);
        boolean valid = FormValidator.create().addRule(examCode_et, new ValidationRule("non_empty")).validate();
        if (valid) {
            String examCode = examCode_et.getText().toString().trim();
            Button button = (Button) v;
            button.setEnabled(false);
            button.setAlpha(0.4f);
            checkSavedExam(examCode);
            dialog.dismiss();
        }
    }

    /**
     * The trimmed code is handed to SpecialCodeDetailsTask, and the progress bar is shown while it
     * runs. An empty field leaves the dialog open.
     */
    public void submit_special_code_clicked(View v) {
        TextInputEditText specialCode_et = specialCodeView.findViewById(R.id.special_code_et);
        boolean valid = FormValidator.create().addRule(specialCode_et, new ValidationRule("non_empty")).validate();
        if (valid) {
            dialog.dismiss();
            progressBar.setVisibility(View.VISIBLE);
            new SpecialCodeDetailsTask(new WeakReference<>(SpaceDetailActivity.this), specialCode_et.getText().toString().trim()).execute();
        }
    }

    /**
     * Returning true marks the tapped item as selected in the bottom navigation.
     */
    private boolean onNavItemSelected(MenuItem item) {

        new NavigationMenuHandler().onNavigationItemSelected(this, item);
        return true;
    }

    /**
     * Three cases are handled. With no saved copy, the exam is fetched. With a saved copy past its
     * ending time, the copy is deleted and then fetched again. With a saved copy still in time,
     * the user is asked whether to resume.
     */
    void checkSavedExam(String examCode){
        Study_material_exam exam = Serializer.deserializeExamObject(SpaceDetailActivity.this, examCode);
        if (exam != null){
            if (exam.passedEndingTime()){
                Serializer.deleteSavedExamObject(SpaceDetailActivity.this, examCode);
                fetchExam(examCode);
            }else{
                showResumeExamDialog(examCode, exam);
            }
        }else {
            fetchExam(examCode);
        }
    }

    @Override
    public void showProgress(boolean shown) {
        progressBar.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * The progress bar is shown before ExamDetailTask starts, which gets the activity and the
     * code.
     */
    public void fetchExam(String examCode){
        progressBar.setVisibility(View.VISIBLE);
        new ExamDetailTask(new WeakReference<>(SpaceDetailActivity.this), examCode).execute();
    }

    /**
     * The negative button always deletes the saved copy and fetches the exam fresh. The positive
     * button depends on isSubmitted: false offers Continue, which resumes in CBT, and true offers
     * Submit, which opens CBT_RESULT.
     */
    public void showResumeExamDialog(String examCode, Study_material_exam exam){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        String buttonText;
        DialogInterface.OnClickListener listener;

        builder.setNegativeButton("Start New Exam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Serializer.deleteSavedExamObject(SpaceDetailActivity.this, examCode);
                fetchExam(examCode);
            }
        });

        if (!exam.isSubmitted()){
            builder.setMessage("There is an uncompleted copy of this exam saved! \n\nDo you want to continue with the already started exam?");
            buttonText = "Continue";
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                   // startExam reads StudyMaterialState.studyMaterialExam, so it must be set first.
                   StudyMaterialState.studyMaterialExam = exam;
                    startExam();
                }
            };
        }else{
            builder.setMessage("This exam is already written and yet to be submitted! \n\nDo you want to Submit already written exam?");
            buttonText = "Submit";
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The saved exam is put into the shared state before CBT_RESULT is opened, and
                    // no intent extras are used.
                    StudyMaterialState.studyMaterialExam = exam;
                    Intent cbtIntent = new Intent(SpaceDetailActivity.this, CBT_RESULT.class);
                    startActivity(cbtIntent);
                }
            };
        }
        builder.setPositiveButton(buttonText, listener);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * This fills the shared exam state before CBT starts. keywords holds an empty string at
     * index 0 and the duration as text at index 1, so a duration of 30 gives {"", "30"}.
     * keywordList and questionGroups are parallel lists holding a single section.
     */
    @Override
    public void startExam(){
        StudyMaterialState.keywords = new String[]{"", String.valueOf(StudyMaterialState.studyMaterialExam.getDuration())};
        // start exam
        StudyMaterialState.keywordList = new ArrayList<>();
        StudyMaterialState.keywordList.add(StudyMaterialState.studyMaterialExam.title);
        ArrayList<ArrayList<Study_material_question>> questions = new ArrayList<>();
        questions.add(StudyMaterialState.studyMaterialExam.questions);
        StudyMaterialState.questionGroups = questions;
        // correctionMode is false, so CBT is opened for taking the exam rather than for
        // correction.
        Intent cbtIntent = new Intent(SpaceDetailActivity.this, CBT.class);
        cbtIntent.putExtra("correctionMode", false);
        startActivity(cbtIntent);
    }

    /**
     * Compares the app_version string resource with the stored version. Any mismatch sets the
     * stored info to "supported", so the Update screen opens only when the stored info is
     * "unsupported" and the versions match. For example, if the stored version differs from the
     * resource, the info becomes "supported" and no Update screen is shown.
     */
    public void checkAppVersion(){
        PreferencesManager sp = new PreferencesManager(SpaceDetailActivity.this);
        sp.setBackgroundColor(getResources().getString(R.string.internet_connection_error_messsage));
        StudyMaterialStore ds = new StudyMaterialStore(SpaceDetailActivity.this);
        ds.resetCode();
        StudyMaterialHelper.showDownloadMessage("App out of date", SpaceDetailActivity.this);

        if (!getResources().getString(R.string.app_version).equals(sp.getAppInfoVersion()))
            sp.setAppInfo("supported");

        if (sp.getAppInfo().equals("unsupported")){
            Intent updateScreen = new Intent(this, Update.class);
            startActivity(updateScreen);
        }
    }

    /**
     * Asks before starting RefreshDataTask. Cancel has an empty listener, so it only closes the
     * dialog.
     */
    public void confirmRefresh(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Do you want to refresh your materials?");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressBar.setVisibility(View.VISIBLE);
                RefreshDataTask refreshDataTask = new RefreshDataTask(new WeakReference<>(SpaceDetailActivity.this));
                refreshDataTask.execute();
            }
        };

        builder.setPositiveButton("Refresh", listener);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only submitting a query triggers a search, because typing alone returns false and does
     * nothing. Submitting switches to Explore, stores the query and reloads. Returning false
     * leaves SearchView to its default handling.
     */
    private void setupSearchListener() {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                mode = "EXPLORE";
                bottomNavigation.getMenu().getItem(1).setChecked(true);
                searchQuery = query;
                loadSpaceContent();
                return false;
            }
        });
    }

    /**
     * Builds the screen from local data only. At the top level, a StudySpace with id 0 is put
     * together from the root materials and sub-spaces. If both are empty, an empty state with an
     * Explore button is shown and refreshSpaceView is skipped. A nested space is read whole from
     * the repository by spaceId.
     */
    private void showHomeState() {
        updateActionButtons();
        stateLayout.setVisibility(View.GONE);
        keywordChipGroup.setVisibility(View.GONE);
        StudySpaceRepository spaceRepository = new StudySpaceRepository(SpaceDetailActivity.this);
        if (spaceId == 0) {
            studySpace = new StudySpace();
            studySpace.setId(0);
            studySpace.setMaterials(spaceRepository.dbHelper.getMaterialsInSpace(0));
            studySpace.setSpaces(spaceRepository.getSubSpaces(0));

            if (studySpace.getSpaces().size() == 0 && studySpace.getMaterials().size() == 0) {
                StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.undraw_books, getString(R.string.empty_state_home_title), getString(R.string.empty_state_home_desc));
                Button button = stateLayout.findViewById(R.id.button);
                button.setText("  Explore  ");
                button.setOnClickListener(this::openExplore);
                return;
            }
        } else {
            studySpace = spaceRepository.getStudySpace(spaceId);
            spaceTitle.setText(studySpace.getTitle());
        }
        refreshSpaceView();
    }

    /**
     * Keyword chips are fetched only at the top level. The sections are hidden and the progress
     * bar shown before the load starts. The top level runs a search with searchQuery, which may be
     * empty, while a nested space is loaded by its id.
     */
    private void loadSpaceContent() {
        updateActionButtons();
        if (spaceId == 0) {
            new KeywordsTask().execute();
        }
        stateLayout.setVisibility(View.GONE);
        hideSections();
        progressBar.setVisibility(View.VISIBLE);
        if (spaceId == 0) {
            new spacetasks.SearchSpaceTask(new WeakReference<>(SpaceDetailActivity.this), searchQuery).execute();
        } else {
            new spacetasks.SpaceLoadTask(new WeakReference<>(SpaceDetailActivity.this), spaceId).execute();
        }
    }
    private static void onChipCheckChanged(CompoundButton btn, boolean isChecked) {
    }

    /**
     * At the top level, the save, browse and delete controls are all hidden. Otherwise, browse is
     * hidden in Explore, and save and delete swap on isSaved. For example, a saved space in Home
     * mode shows browse and delete but not save.
     */
    public void updateActionButtons() {
        Button saveButton = findViewById(R.id.saveButton);
        Button browseButton = findViewById(R.id.browseButton);
        ImageView deleteView = findViewById(R.id.deleteView);
        if (spaceId == 0) {
            saveButton.setVisibility(View.GONE);
            browseButton.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            return;
        }
        if (mode.equals("EXPLORE")) {
            browseButton.setVisibility(View.GONE);
        } else {
            browseButton.setVisibility(View.VISIBLE);
        }

        if (isSaved) {
            deleteView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Try Again button reruns loadSpaceContent with the current mode and query.
     */
    public void showNoInternetState() {
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.no_wifi, "No Internet Connection!", "");
        Button button = stateLayout.findViewById(R.id.button);
        button.setText("  Try Again  ");
        button.setOnClickListener(this::onRetryClick);
    }

    /**
     * The chip group's parent must be a HorizontalScrollView, because it is scrolled back to the
     * start before the chips are rebuilt. Each keyword gets one chip, and a chip equal to
     * searchQuery starts checked. Tapping a chip submits its text as a new search through
     * onKeywordChipClick.
     */
    public void showKeywordChips() {
        HorizontalScrollView parent = (HorizontalScrollView) this.keywordChipGroup.getParent();
        parent.fullScroll(View.FOCUS_LEFT);
        keywordChipGroup.setVisibility(View.VISIBLE);
        keywordChipGroup.removeAllViews();
        for (String name : keywords) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.include_choice_chip, null, false);
            chip.setText(name);
            if (name.equals(searchQuery))
                chip.setChecked(true);
            chip.setOnClickListener(this::onKeywordChipClick);
            chip.setOnCheckedChangeListener(SpaceDetailActivity::onChipCheckChanged);
            keywordChipGroup.addView(chip);
        }
    }

    /**
     * In Explore, the empty space has no button. In Home, the button leads to browsing the same
     * space online.
     */
    public void showEmptySpace() {
        Button button = stateLayout.findViewById(R.id.button);
        if (mode.equals("EXPLORE")){
            StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.empty_folder, "Empty Study Space", "This study space is currently empty! \n\n Check back later");
            button.setVisibility(View.GONE);
        } else {
            StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.empty_folder, "Empty Study Space", "No material has been saved in this space! \n\n Browse space online to save materials");
            button.setText("  Browse Online  ");
            button.setOnClickListener(this::onBrowseOnlineClick);
        }
    }

    /**
     * If there are no spaces and no materials, an active query shows no results and no query shows
     * the empty-space state. If there is content, a saved space viewed in Explore with no query is
     * compared with the stored copy by updated_at. When the two differ, the space is saved again,
     * and its image is downloaded again when the image path is not empty. Both sections are then
     * rebuilt.
     */
    public void refreshSpaceView() {
        if (mode.equals("EXPLORE")) {
            if (studySpace.getTitle() != null)
                spaceTitle.setText(studySpace.getTitle());
        }
        if (studySpace.getSpaces().size() == 0 && studySpace.getMaterials().size() == 0) {
            if (!searchQuery.equals("")) {
                StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.search_empty, getString(R.string.no_search_result_title), getString(R.string.no_search_result_desc));
                Button button = stateLayout.findViewById(R.id.button);
                button.setText("  Explore  ");
                button.setOnClickListener(this::onExploreEmptyClick);
            } else {
                showEmptySpace();
            }
        } else {
            // space not empty
            // if the space is saved and has been updated online, save it again
            if (mode.equals("EXPLORE") && isSaved && searchQuery.equals("")) {
                StudySpace dbSpace = repository.getStudySpace(studySpace.getId());
                if (!dbSpace.getUpdated_at().equals(studySpace.getUpdated_at())) {
                    Log.e("Updated: ", studySpace.getTitle());
                    repository.saveStudySpace(studySpace);
                    if (!studySpace.getImage().equals(""))
                        new StudyImageHelper(SpaceDetailActivity.this, "space").downloadImage(studySpace.getImage());
                }
            }
            showMaterialsSection();
            showSpacesSection();
        }
    }

    /**
     * The flag and buttons are updated first, then the delete task runs. A new SpaceDetailActivity
     * is started with no extras, so it opens with spaceId 0 and mode "", which is the top-level
     * Home screen. This activity is not finished here.
     */
    public void onClickDeleteButton(View view) {
        isSaved = false;
        updateActionButtons();
        new spacetasks.DeleteSpaceTask(studySpace).execute();
        Intent intent = new Intent(this, SpaceDetailActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Switches this same space to online mode and checks the Explore tab before reloading.
     */
    public void onClickBrowseButton(View view) {
        mode = "EXPLORE";
        bottomNavigation.getMenu().getItem(1).setChecked(true);
        loadSpaceContent();
    }

    /**
     * Sets the flag before the save task runs, so the delete icon replaces the save button
     * straight away.
     */
    public void onClickSaveButton(View view) {
        isSaved = true;
        updateActionButtons();
        new spacetasks.SaveSpaceTask(studySpace).execute();
    }

    /**
     * The section is hidden first, so that each early return leaves it hidden. A single intent
     * carrying the spaces, keywords, spaceID and mode in "BUNDLE" is shared by the row builder and
     * the see-more link, so both open SpaceListActivity with the same data.
     */
    private void showSpacesSection() {
        spacesSection.setVisibility(View.GONE);

        if (studySpace == null)
            return;

        if (studySpace.getSpaces().size() <= 0)
            return;

        spacesSection.setVisibility(View.VISIBLE);

        Intent intent = new Intent(this, SpaceListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("spaces", studySpace.getSpaces());
        bundle.putStringArrayList("keywords", keywords);
        bundle.putInt("spaceID", spaceId);
        bundle.putString("mode", mode);
        intent.putExtra("BUNDLE", bundle);

        ((TextView) spacesSection.findViewById(R.id.HScrollview_header_title_tv)).setText("Spaces");
        LinearLayout hScrollView = spacesSection.findViewById(R.id.HScrollview_linearlayout);
        hScrollView.removeAllViews();
        new SpaceListBuilder(hScrollView, studySpace.getSpaces(), mode, intent).build();

        TextView seeMore = spacesSection.findViewById(R.id.HScrollview_header_seeMore_tv);
        seeMore.setOnClickListener((View v) -> openSpacesList(intent, v));
    }


    /**
     * Hides the spaces section, the materials section and the vertical materials list before a new
     * load starts.
     */
    private void hideSections() {
        spacesSection.setVisibility(View.GONE);
        materialsSection.setVisibility(View.GONE);
        materialsList.setVisibility(View.GONE);
    }

    private void openMaterialsList(Intent intent, View v) {
        startActivity(intent);
    }

    private void openExplore(View v) {
        StudyMaterialHelper.openExplore(SpaceDetailActivity.this);
    }

    private void openSpacesList(Intent intent, View v) {
        startActivity(intent);
    }

    /**
     * The section and the vertical list are hidden first. With no materials, nothing is shown.
     * With materials but no sub-spaces, the full vertical list is used. Otherwise a horizontal row
     * with see-more is built. For example, 0 spaces and 5 materials gives the list, while 2 spaces
     * and 5 materials gives the row.
     */
    private void showMaterialsSection() {
        materialsSection.setVisibility(View.GONE);
        materialsList.setVisibility(View.GONE);
        if (studySpace == null)
            return;

        if (studySpace.getMaterials().size() <= 0)
            return;

        if (studySpace.getSpaces().size() == 0) {
            showMaterialsAdapter();
            return;
        }

        materialsSection.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, MaterialListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("materials", studySpace.getMaterials());
        bundle.putStringArrayList("keywords", keywords);
        bundle.putInt("spaceID", spaceId);
        bundle.putString("mode", mode);
        intent.putExtra("BUNDLE", bundle);

        ((TextView) materialsSection.findViewById(R.id.HScrollview_header_title_tv)).setText("Materials");
        LinearLayout hScrollView = materialsSection.findViewById(R.id.HScrollview_linearlayout);
        hScrollView.removeAllViews();
        new MaterialListBuilder(hScrollView, studySpace.getMaterials(), intent).build();

        TextView seeMore = materialsSection.findViewById(R.id.HScrollview_header_seeMore_tv);
        seeMore.setOnClickListener((View v) -> openMaterialsList(intent, v));
    }

    /**
     * Reloads with the same mode and query that failed.
     */
    private void onRetryClick(View view) {
        loadSpaceContent();
    }

    private void onExploreEmptyClick(View view) {
        StudyMaterialHelper.openExplore(SpaceDetailActivity.this);
    }

    private void onBrowseOnlineClick(View view) {
        mode = "EXPLORE";
        bottomNavigation.getMenu().getItem(1).setChecked(true);
        loadSpaceContent();
    }

    private void onKeywordChipClick(View view) {
        Chip chip = (Chip) view;
        // Passing true also submits the query, which runs onQueryTextSubmit: it switches to
        // Explore and searches for the chip text.
        searchView.setQuery(chip.getText().toString(), true);
    }

    /**
     * Replaces the space that refreshSpaceView and the section builders read. It does not redraw
     * anything by itself.
     */
    public void setStudySpace(StudySpace studySpace) {
        this.studySpace = studySpace;
    }

    /**
     * A GET request for keywords related to searchQuery. An empty query gives a URL ending in
     * "get_keywords/", and Uri.encode escapes characters such as spaces. The body is read line by
     * line and joined without line breaks, then trimmed. Any exception gives the string "error".
     */
    public class KeywordsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String endpoint = getResources().getString(R.string.base_url) + "/api/study_material/get_keywords/" + Uri.encode(searchQuery);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(endpoint);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Only the connect timeout is set, to 5 seconds. Reading the body uses the
                // connection's default read timeout.
                connection.setConnectTimeout(5000);
                connection.connect();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                return stringBuilder.toString().trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return "error";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, but the activity may be closing by then, so
            // the chips are not touched in that case.
            if (isFinishing())
                return;
            if (result.equals("error"))
                return;
            try {
                StudyMaterialJsonParser jsonParser = new StudyMaterialJsonParser();
                JSONArray jsonArray = new JSONArray(result);
                // A failed request, or a parse error caught below, leaves the previous keywords
                // and chips as they were.
                keywords = jsonParser.prependDistinct(jsonArray, searchQuery);
                showKeywordChips();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the last exam or special-code dialog, so the submit handlers can dismiss it.
     */
    androidx.appcompat.app.AlertDialog dialog;
/**
 * Inflated view of the special-code dialog, read by submit_special_code_clicked. It is null until
 * that dialog is opened.
 */
View specialCodeView;
/**
 * Inflated view of the exam dialog, read by get_exam_clicked. It is null until that dialog is
 * opened.
 */
View examView;
}
