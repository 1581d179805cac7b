/*
 * Shows the outcome of a finished exam. computeScore counts total, answered and correct questions
 * over the first question group. When studyMaterialExam exists, that group is first replaced by
 * the exam's saved question list, and the score is attached to the exam and sent with
 * ExamSubmitTask. Without an exam object, the result is shown at once. showResult,
 * showSubmitFailed and showMessage each clear resultLayout and inflate their own content into it.
 * showResult hides the score or the correction button according to the exam's show_score and
 * allow_correction values.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam_result;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import e9.ExamSubmitTask;

import java.util.ArrayList;

public class CBT_RESULT extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Counters start at 0 and only grow; computeScore is called once per onCreate, so they are not
     * counted twice.
     */
    public int totalQuestions = 0, answeredCount = 0, correctCount = 0, scorePercent;
    LinearLayout resultLayout;

    /**
     * A question counts as answered when its stored index is non-zero, and as correct only when
     * that index also equals answer_index. An unanswered question therefore never counts as
     * correct, even if answer_index is 0.
     */
    private void tallyAnswer(Study_material_question question) {
        if (question.getUser_answer_index() != 0) {
            answeredCount += 1;

            if (question.getUser_answer_index() == question.getAnswer_index()) {
                correctCount += 1;
            }
        }
    }

    /**
     * Each call appends two TextViews to resultBreakdownLayout, the label and then the value.
     */
    void addResultRow(String label, String value) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTypeface(ResourcesCompat.getFont(this, R.font.roboto));

        LinearLayout breakdownLayout = findViewById(R.id.resultBreakdownLayout);
        breakdownLayout.addView(labelView);

        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_black));

        breakdownLayout = findViewById(R.id.resultBreakdownLayout);
        breakdownLayout.addView(valueView);
    }

    void computeScore() {
        if (StudyMaterialState.studyMaterialExam != null) {
            // Replaces the groups with a single group holding the exam's full question list, so
            // the counts below cover every subject.
            StudyMaterialState.questionGroups = new ArrayList<>();
            StudyMaterialState.questionGroups.add(StudyMaterialState.studyMaterialExam.getQuestions());
        }
        totalQuestions = StudyMaterialState.questionGroups.get(0).size();

        // Counting answered questions
        StudyMaterialState.questionGroups.get(0).stream().forEach(question -> tallyAnswer(question));

        // The percentage is truncated, not rounded: 18 of 25 gives 72, and 2 of 3 gives 66. With
        // no questions, 0/0 is NaN, which Java casts to 0.
        scorePercent = (int) (((double) correctCount / (double) totalQuestions) * 100);
    }

    /**
     * Replaces all result content with the inflated failure view and sets the message in its
     * infoTv.
     */
    public void showSubmitFailed() {
        resultLayout.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.include_no_internet_connection_layout, null);
        resultLayout.addView(view);

        TextView tv = findViewById(R.id.infoTv);
        tv.setText("Result not submitted! \n \n Check internet connection and try again.");

    }

    /**
     * The score and breakdown show when there is no exam object or show_score is 1. The correction
     * button is hidden only when an exam exists and allow_correction is 0.
     */
    public void showResult() {
        resultLayout.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.include_cbt_result, null);
        resultLayout.addView(view);

        if (StudyMaterialState.studyMaterialExam != null) {
            TextView successMsg = findViewById(R.id.infoTv);
            successMsg.setText("Result Submitted Successfully!");
        }

        // displaying results according to the exam settings
        if (StudyMaterialState.studyMaterialExam == null || StudyMaterialState.studyMaterialExam.getShow_score() == 1) {
            TextView scoreView = findViewById(R.id.scoreTv);
            scoreView.setText(scorePercent + "%");

            addResultRow("Number of Questions", "" + totalQuestions);
            addResultRow("Answered", "" + answeredCount);
            addResultRow("Correct", "" + correctCount);
        } else {
            View scoreLayout = findViewById(R.id.scoreLayout);
            scoreLayout.setVisibility(View.GONE);
        }

        // gives users an option to view correction
        if (StudyMaterialState.studyMaterialExam != null && StudyMaterialState.studyMaterialExam.getAllow_correction() == 0) {
            View correctionButton = findViewById(R.id.correctionButton);
            correctionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the result layout but shows only the message, hiding both the score section and the
     * correction button.
     */
    public void showMessage(String displayText) {
        resultLayout.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.include_cbt_result, null);
        resultLayout.addView(view);

        TextView message = findViewById(R.id.infoTv);
        message.setText(displayText);

        View scoreLayout = findViewById(R.id.scoreLayout);
        scoreLayout.setVisibility(View.GONE);

        View correctionButton = findViewById(R.id.correctionButton);
        correctionButton.setVisibility(View.GONE);
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText("Submit");
        titleView.setTextSize(20f);
        titleView.setSelected(true);

        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    public void submitResult() {
        // The progress layout is made visible before the result is built and the submission task
        // starts.
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        //Preparing result object
        Study_material_exam_result result = new Study_material_exam_result(scorePercent, correctCount, totalQuestions, answeredCount);
        // Requires studyMaterialExam to be non-null; onCreate calls this method only in that case.
        StudyMaterialState.studyMaterialExam.setResult(result);

        //User exam result submission
        ExamSubmitTask task = new ExamSubmitTask(this);
        task.execute();
    }

    /**
     * Retrying rebuilds the result from the counters computeScore already produced; nothing is
     * recounted.
     */
    public void noInternetTryAgain(View view) {
        submitResult();
    }

    @Override
    public void onBackPressed() {
        // Build AlertDialog
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(CBT_RESULT.this);
        exitDialog.setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(CBT_RESULT.this, SpaceDetailActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });

        exitDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        //show dialog
        exitDialog.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study_material_cbt__result);

        setupToolbar();

        resultLayout = findViewById(R.id.result_parent_layout);

        // The score must be computed before submitResult, because the result object is built from
        // these counters.
        computeScore();
        if (StudyMaterialState.studyMaterialExam != null) { // Initiate result submission if object exists
            submitResult();
        } else {
            showResult();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Initiate toolbar menu
        getMenuInflater().inflate(R.menu.study_material_standard_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow goes through the same exit confirmation as the back button.
            // Other items go to NavigationMenuHandler and then to the superclass.
            onBackPressed();
            return true;
        } else {
            NavigationMenuHandler navHandler = new NavigationMenuHandler();
            navHandler.onNavigationItemSelected(this, item);
        }
        return super.onOptionsItemSelected(item);
    }

    public void on_click_exit(View view) {
        onBackPressed();
    }

    public void on_click_view_correction(View view) {
        // CBT opens in correction mode, so it starts no countdown and no autosave and shows the
        // answers read from StudyMaterialState.
        Intent correctionIntent = new Intent(this, CBT.class);
        correctionIntent.putExtra("correctionMode", true);
        startActivity(correctionIntent);
    }

    public void onclick_share(View view) {
        NavigationMenuHandler handler = new NavigationMenuHandler();
        handler.shareApp(this);
    }
}
