/*
 * Drives the screen where a learner picks a timed exam or study mode for quiz file "3", and checks
 * what the screen hands on. The exam path leaves its choices in static StudyMaterialState fields:
 * the time as a label and in milliseconds, the title, and one group of questions. It also clears
 * any earlier exam object. The study path instead starts the question list with the same file id
 * and title. A third test adds twelve questions to the quiz's three to show that the chosen count
 * trims the group.
 */
package com.renrebex.renrebex.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.activities.study_material.QuestionList;
import com.renrebex.renrebex.activities.study_material.QuestionModeSelector;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;

import com.renrebex.renrebex.models.material.question.Study_material_question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.database.StudyMaterialStore;

/** Choosing how to take a question file: a timed exam of some of its questions, or study mode. */
@RunWith(RobolectricTestRunner.class)
public class QuestionModeTest {
    /**
     * Every test opens the screen through here, so the quiz rows exist before the selector reads
     * them. Any extra questions must be saved before this is called.
     */
    private QuestionModeSelector open() {
        Fixture.saveQuiz(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionModeSelector.class)
                .putExtra("study_material_file_id", "3").putExtra("title", "Mechanics quiz");
        return Robolectric.buildActivity(QuestionModeSelector.class, intent).setup().get();
    }

    /**
     * Both spinners use the inner id spinner_proper, so the lookup starts from the outer layout id
     * to reach the right one.
     */
    private Spinner spinner(QuestionModeSelector activity, int layoutId) {
        return ((LinearLayout) activity.findViewById(layoutId)).findViewById(R.id.spinner_proper);
    }

    @Test
    public void cbtModeHandsTheChosenTimeAndQuestionsToTheExam() {
        QuestionModeSelector activity = open();
        // A server exam taken before must not take this practice exam's answers.
        StudyMaterialState.studyMaterialExam = Fixture.serverExam();
        // Position 4 of the time spinner is expected to be the 30-minute entry, which is checked
        // below as a label and as milliseconds.
        spinner(activity, R.id.select_time_spinner_layout).setSelection(4);
        activity.findViewById(R.id.proceedButton).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CBT.class.getName(), next.getComponent().getClassName());
        // keywords holds the time label at index 0 and its length in milliseconds at index 1: 30 ×
        // 60 × 1000 = 1800000.
        assertEquals("30 min", StudyMaterialState.keywords[0]);
        assertEquals("1800000", StudyMaterialState.keywords[1]);
        assertEquals("Mechanics quiz", StudyMaterialState.keywordList.get(0));
        // All three quiz questions land in a single group, with the first stored question first.
        assertEquals(1, StudyMaterialState.questionGroups.size());
        assertEquals(3, StudyMaterialState.questionGroups.get(0).size());
        assertEquals("What is the unit of force?", StudyMaterialState.questionGroups.get(0).get(0).getQuestion());
        // Null shows that the exam path cleared the server exam set above. The result screen then
        // sees a run with no exam object, which is the practice case in ResultTest.
        assertNull(StudyMaterialState.studyMaterialExam);
    }

    @Test
    public void studyModeOpensTheQuestionList() {
        QuestionModeSelector activity = open();
        TabLayout tabs = activity.findViewById(R.id.mode_tabs);
        // Tab 1 leads to study mode. The other tests leave the default tab, which leads to the
        // timed exam.
        tabs.getTabAt(1).select();
        activity.findViewById(R.id.proceedButton).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionList.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("study_material_file_id"));
        assertEquals("Mechanics quiz", next.getStringExtra("title"));
    }

    @Test
    public void chosenCountLimitsTheExam() {
        ArrayList<Study_material_question> more = new ArrayList<>();
        // Ids 11 to 22 are twelve questions; with the quiz's three they make the fifteen the count
        // spinner offers.
        for (int id = 11; id <= 22; id++) more.add(Fixture.question(id, "Question " + id, "//A//yes//B//no", 1));
        new StudyMaterialStore(RuntimeEnvironment.getApplication()).saveQuestions(more);
        // The extra questions are saved before the screen opens, so the count spinner is built
        // from all fifteen.
        QuestionModeSelector activity = open();
        Spinner count = spinner(activity, R.id.select_number_spinner_layout);
        // 15 questions offer "15" (all, the default) and "10".
        assertEquals("15", count.getSelectedItem());
        // Position 1 is the "10" entry, so the exam group takes ten of the fifteen questions.
        count.setSelection(1);
        activity.findViewById(R.id.proceedButton).performClick();
        assertEquals(10, StudyMaterialState.questionGroups.get(0).size());
    }
}
