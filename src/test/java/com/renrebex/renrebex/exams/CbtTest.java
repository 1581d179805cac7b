/*
 * Robolectric tests of the CBT activity, fed through Fixture.handOver, which fills static
 * StudyMaterialState before the activity is built. An extra subject is added by appending to
 * keywordList and questionGroups after handOver, and each subject becomes a tab. Time only passes
 * when the main looper is idled for a duration, so idleFor drives both the countdown and autosave.
 * The helpers read the question on screen, pick an option and confirm the latest alert dialog.
 */
package com.renrebex.renrebex.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.activities.study_material.CBT_RESULT;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The timed exam: questions per subject, answers, the countdown and the time-out. */
@RunWith(RobolectricTestRunner.class)
public class CbtTest {
    /**
     * The text includes the number prefix, such as "1. ".
     */
    static String question(CBT cbt) {
        return ((TextView) cbt.findViewById(R.id.question_tv)).getText().toString();
    }

    /** Picks option n (1-based) of the question on screen. */
    static void choose(CBT cbt, int n) {
        ((ViewGroup) ((ViewGroup) cbt.findViewById(R.id.answerGroup)).getChildAt(n - 1)).getChildAt(0).performClick();
    }

    /**
     * Presses OK on the latest dialog, then idles the main looper so the work it posts runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void examMovesRecordsCountsDownAndEndsAtTimeOut() {
        ArrayList<Study_material_question> physics = Fixture.serverExam().questions;
        // 12000 ms gives 12 s of exam time, with no exam object behind it.
        Fixture.handOver("12000", null, physics);
        Study_material_question english = Fixture.question(9, "Pick the noun.", "//A//run//B//table", 2);
        // Added after handOver, because handOver replaces these lists.
        StudyMaterialState.keywordList.add("English");
        StudyMaterialState.questionGroups.add(new ArrayList<>(Arrays.asList(english)));
        CBT cbt = Robolectric.buildActivity(CBT.class).setup().get();
        assertEquals("1. What is the unit of force?", question(cbt));
        // The grid has one cell per question of the current subject: three for physics.
        assertEquals(3, ((ViewGroup) cbt.findViewById(R.id.myGrid)).getChildCount());

        choose(cbt, 2);
        cbt.findViewById(R.id.nextButton).performClick();
        assertEquals("2. Which law says that action and reaction are equal and opposite?", question(cbt));
        choose(cbt, 1);
        ((TabLayout) cbt.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals("1. Pick the noun.", question(cbt));
        choose(cbt, 2);
        ((TabLayout) cbt.findViewById(R.id.tabs)).getTabAt(0).select();
        assertEquals("2. Which law says that action and reaction are equal and opposite?", question(cbt));
        // Answers land in the question objects themselves, so the test's own lists show them.
        assertEquals(2, physics.get(0).getUser_answer_index());
        assertEquals(1, physics.get(1).getUser_answer_index());
        assertEquals(2, english.getUser_answer_index());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 of the 12 s, 9 or 10 s remain depending on where the tick falls.
        assertTrue(((TextView) cbt.findViewById(R.id.timer_tv)).getText().toString().matches("00:00:(09|10)"));
        // Another 11 s passes the 12 s limit and brings up the time-up dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Back does not wave the time-up away: the exam still has to be submitted.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertEquals(CBT_RESULT.class.getName(), shadowOf(cbt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submittedExamKeepsTheAnswersOfEverySubject() {
        Study_material_exam exam = Fixture.serverExam();
        // An exam is handed over this time, so the submission is saved under its code, PHY-T1.
        Fixture.handOver("60000", exam, exam.questions);
        Study_material_question english = Fixture.question(9, "Pick the noun.", "//A//run//B//table", 2);
        StudyMaterialState.keywordList.add("English");
        StudyMaterialState.questionGroups.add(new ArrayList<>(Arrays.asList(english)));
        CBT cbt = Robolectric.buildActivity(CBT.class).setup().get();
        choose(cbt, 2);
        ((TabLayout) cbt.findViewById(R.id.tabs)).getTabAt(1).select();
        choose(cbt, 1);
        cbt.findViewById(R.id.submitButton).performClick();
        confirm();
        Study_material_exam saved = Serializer.deserializeExamObject(cbt, "PHY-T1");
        // 3 physics + 1 English = 4, so every subject's questions are saved in one list, physics
        // first; index 3 is the English question.
        assertEquals(4, saved.getQuestions().size());
        assertEquals(2, saved.getQuestions().get(0).getUser_answer_index());
        assertEquals(1, saved.getQuestions().get(3).getUser_answer_index());
    }

    @Test
    public void countdownGoesOnAfterTheScreenIsStoppedAndRestarted() {
        Study_material_exam exam = Fixture.serverExam();
        // 8 s of exam time.
        Fixture.handOver("8000", exam, exam.questions);
        ActivityController<CBT> controller = Robolectric.buildActivity(CBT.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().stop();
        // 30 s go by while stopped; had the countdown kept running, the exam would already be
        // over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 6 s were left at the stop; 3 s ran after the restart.
        assertTrue(((TextView) controller.get().findViewById(R.id.timer_tv)).getText().toString().matches("00:00:0[23]"));
        // Autosave runs again too: an answer given now reaches the saved copy.
        choose(controller.get(), 3);
        // Autosave writes off the main thread, so this polls until the saved copy holds answer 3.
        TestSupport.waitFor(() -> {
            Study_material_exam saved = Serializer.deserializeExamObject(controller.get(), "PHY-T1");
            return saved != null && saved.getQuestions().get(0).getUser_answer_index() == 3;
        });
        // 4 more seconds use up the 2–3 s left and bring up the time-up dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        confirm();
        assertEquals(CBT_RESULT.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
