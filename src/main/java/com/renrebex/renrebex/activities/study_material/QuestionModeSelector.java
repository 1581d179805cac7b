/*
 * Lets the user pick how to work through the questions of one study material file: a timed CBT run
 * or a study mode that opens the question list. onCreate reads the file id and title from the
 * intent, wires the randomize switch, then sets up the tabs, both spinners and the toolbar. The
 * switch, tabs and spinners only record choices in fields. on_proceed_button_clicked reads those
 * fields; in CBT mode it writes the question set and timer into static StudyMaterialState fields
 * before starting CBT.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.database.StudyMaterialStore;

import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import java.util.ArrayList;
import java.util.Collections;

public class QuestionModeSelector extends AppCompatActivity {
    StudyMaterialStore database;
    String studyMaterialFileId;
    String materialTitle;
    String questionOrder = null;
    Switch randomizeSwitch;
    /**
     * Kept equal to one of modeLabels; on_proceed_button_clicked compares it with "CBT MODE", so
     * the strings here, in modeLabels and in updateMode must match exactly.
     */
    String mode = "CBT MODE";
    Spinner numberSpinner;
    Spinner timeSpinner;
    ArrayList<String> timeLabels;
    TabLayout modeTabs;
    String[] modeLabels = new String[]{
            "CBT MODE",
            "STUDY MODE"
    };

    // Durations in milliseconds, in the same order as timeLabels
    String[] timeValues = new String[]{
        "10800000",
        "7200000",
        "3600000",
        "2700000",
        "1800000",
        "900000",
        "600000",
        "300000",
    };

    /**
     * Builds the question-count choices, largest first: every multiple of ten below totalCount,
     * then totalCount itself, then the list is reversed. For 35 the list grows to 10, 20, 30, 35
     * and is returned as 35, 30, 20, 10. For 30 the loop stops at 20, so the result is 30, 20, 10.
     * A total of 10 or less, including 0, gives only the total.
     */
    public ArrayList<String> buildNumberOptions(int totalCount) {
        ArrayList<String> options = new ArrayList<>();
        int n = 10;
        while (n < totalCount) {
            options.add(String.valueOf(n));
            n += 10;
        }
        options.add(String.valueOf(totalCount));
        Collections.reverse(options);
        return options;
    }

    /**
     * Adds one tab per modeLabels entry, so tab positions equal array indices, then selects tab 0,
     * which agrees with the initial CBT value of mode.
     */
    public void setupModeTabs() {
        modeTabs = findViewById(R.id.mode_tabs);
        for (int i = 0; i < modeLabels.length; i++) {
            modeTabs.addTab(modeTabs.newTab().setText(modeLabels[i]));
            modeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {}

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateMode();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}
            });
        }

        modeTabs.getTabAt(0).select();
    }

    public void setupSpinner(
            Spinner spinner, TextView spinnerLabel, String label, ArrayList<String> options
    ) {
        spinnerLabel.setText(label);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                options
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The labels must keep the same order and count as timeValues, because
     * on_proceed_button_clicked finds the duration by the label's index: "45 min" is index 3,
     * which maps to "2700000".
     */
    public void setupTimeSpinner() {
        LinearLayout selectTimeLayout = findViewById(R.id.select_time_spinner_layout);
        timeSpinner = selectTimeLayout.findViewById(R.id.spinner_proper);
        TextView spinnerLabel = selectTimeLayout.findViewById(R.id.spinner_label);
        spinnerLabel.setVisibility(View.GONE);
        timeLabels = new ArrayList<>();
        timeLabels.add("3 hours");
        timeLabels.add("2 hours");
        timeLabels.add("1 hour");
        timeLabels.add("45 min");
        timeLabels.add("30 min");
        timeLabels.add("15 min");
        timeLabels.add("10 min");
        timeLabels.add("5 min");
        setupSpinner(timeSpinner, spinnerLabel, "", timeLabels);
    }

    /**
     * Needs database and studyMaterialFileId to be set, since it counts the questions of that file
     * to build the choices.
     */
    public void setupNumberSpinner() {
        LinearLayout selectNumberLayout = findViewById(R.id.select_number_spinner_layout);
        numberSpinner = selectNumberLayout.findViewById(R.id.spinner_proper);
        TextView spinnerLabel = selectNumberLayout.findViewById(R.id.spinner_label);
        spinnerLabel.setVisibility(View.GONE);
        ArrayList<String> numberOptions = buildNumberOptions(
                database.countQuestionsInFile(studyMaterialFileId)
        );
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                numberOptions
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        numberSpinner.setAdapter(adapter);

        // Defaults to 50 questions when that option exists; otherwise the first entry, the full
        // count, stays selected. With 35 questions there is no "50", so 35 is preselected.
        if (numberOptions.contains("50")) {
            int fiftyIndex = numberOptions.indexOf("50");
            numberSpinner.setSelection(fiftyIndex);
        }
    }

    /**
     * Titles the toolbar through StudyMaterialHelper with the action bar's own title turned off,
     * and shows a back arrow as the home button, which onOptionsItemSelected turns into a back
     * press.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        StudyMaterialHelper.setToolbarTitle(
                toolbar, "Mode", false
        );
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    /**
     * Reads the mode from the tab position, not the tab text: position 0 is CBT, any other is
     * study mode.
     */
    public void updateMode() {
        mode = modeTabs.getSelectedTabPosition() == 0 ? "CBT MODE" : "STUDY MODE";
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_question_mode_selector);
        database = new StudyMaterialStore(this);
        Intent intent = getIntent();
        studyMaterialFileId = intent.getStringExtra("study_material_file_id");
        materialTitle = intent.getStringExtra("title");
        randomizeSwitch = findViewById(R.id.randomize_switch);
        // The string is passed unchanged to getQuestions as the sort order. It stays null while the
        // switch is off.
        randomizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                questionOrder = isChecked ? "random()" : null;
            }
        });
        // Runs after database and the file id are set, and before proceed can be pressed, since
        // proceed reads timeSpinner, timeLabels and numberSpinner.
        setupModeTabs();
        setupTimeSpinner();
        setupNumberSpinner();
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bottombar_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back; every other item goes to NavigationMenuHandler and then to the
        // default handling, whose result is returned.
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
     * CBT mode hands its data over through static StudyMaterialState fields, not the intent; study
     * mode passes only the file id and title as extras.
     */
    public void on_proceed_button_clicked(View view) {
        Intent intent;
        if (mode.equals("CBT MODE")) {
            // Holds the time label and its millisecond string, e.g. {"30 min", "1800000"}; indexOf
            // gives the label's position in timeLabels, which indexes the parallel timeValues
            // array.
            StudyMaterialState.keywords = new String[]{
                (String)timeSpinner.getSelectedItem(),
                timeValues[timeLabels.indexOf(timeSpinner.getSelectedItem())]
            };
            StudyMaterialState.keywordList = new ArrayList<>();
            StudyMaterialState.keywordList.add(materialTitle);
            // A single group with the file's questions, limited to the selected count string (e.g.
            // "50") and ordered by questionOrder.
            ArrayList<ArrayList<Study_material_question>> questionList = new ArrayList<>();
            questionList.add(
                    database.getQuestions(
                            studyMaterialFileId,
                            questionOrder,
                            (String)numberSpinner.getSelectedItem()
                    )
            );
            StudyMaterialState.questionGroups = questionList;
            // A practice exam has no server exam: none is autosaved or submitted.
            StudyMaterialState.studyMaterialExam = null;
            intent = new Intent(this, CBT.class);
            intent.putExtra("correctionMode", false);
        }
        else {
            intent = new Intent(this, QuestionList.class);
            intent.putExtra("study_material_file_id", studyMaterialFileId);
            intent.putExtra("title", materialTitle);
        }
        startActivity(intent);
    }

    public void onclick_share(View view) {
        (new NavigationMenuHandler()).shareApp(this);
    }
}
