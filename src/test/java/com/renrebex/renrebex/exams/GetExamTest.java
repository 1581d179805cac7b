/*
 * Robolectric tests of getting an exam by code from SpaceDetailActivity against the backend that
 * TestSupport.backend sets up. The get_exam menu item opens a dialog, the code is typed in and
 * "Get Exam" is clicked. The lookup finishes asynchronously, so started polls before taking the
 * launched intent. A found exam fills StudyMaterialState and starts CBT; a saved copy of the same
 * code is offered for continuing after a confirmation.
 */
package com.renrebex.renrebex.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Getting an exam by its code from the space screen, starting it, and continuing a saved copy. */
@RunWith(RobolectricTestRunner.class)
public class GetExamTest {
    /** The space screen, with the permission request it starts on creation already seen. */
    static SpaceDetailActivity home() {
        TestSupport.backend();
        SpaceDetailActivity home = Robolectric.buildActivity(SpaceDetailActivity.class).setup().get();
        // Drains every activity started during setup, so started() later sees only the exam's.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    static void getExam(SpaceDetailActivity home, String code) {
        shadowOf(home).clickMenuItem(R.id.get_exam);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.exam_id_et)).setText(code);
        // The button is found by its label anywhere in the dialog window.
        Fixture.withText(dialog.getWindow().getDecorView(), "Get Exam").performClick();
    }

    static Intent started(SpaceDetailActivity home) {
        // Peeking leaves the intent in place; getNextStartedActivity then takes it.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void examByCodeStartsAndItsSavedCopyContinues() {
        SpaceDetailActivity home = home();
        getExam(home, "PHY-T1");
        Intent exam = started(home);
        assertEquals(CBT.class.getName(), exam.getComponent().getClassName());
        // The default is true, so a missing extra also fails this check.
        assertFalse(exam.getBooleanExtra("correctionMode", true));
        // The server's 1800000 ms duration arrives as a string.
        assertEquals("1800000", StudyMaterialState.keywords[1]);
        assertEquals("Mechanics test", StudyMaterialState.keywordList.get(0));
        assertEquals(3, StudyMaterialState.questionGroups.get(0).size());
        assertEquals(2, StudyMaterialState.questionGroups.get(0).get(0).getAnswer_index());

        ActivityController<CBT> cbt = Robolectric.buildActivity(CBT.class, exam).setup();
        CbtTest.choose(cbt.get(), 3);
        // 10 s of the exam pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Autosave starts again a second after the screen comes back.
        cbt.pause().stop().restart().start().resume();
        // Waits until the saved copy shows at least 10 s used: 1800000 − 10000 = 1790000.
        TestSupport.waitFor(() -> {
            Study_material_exam saved = Serializer.deserializeExamObject(home, "PHY-T1");
            return saved != null && saved.getDuration() <= 1790000;
        });
        int left = Serializer.deserializeExamObject(home, "PHY-T1").getDuration();
        // And at most about 11 s used, so the clock did not run on much further.
        assertTrue(left > 1789000);

        // The saved copy is found this time, and confirming the dialog continues it.
        getExam(home, "PHY-T1");
        CbtTest.confirm();
        assertEquals(CBT.class.getName(), started(home).getComponent().getClassName());
        // The exam resumes with the saved time left, not the full 30 minutes.
        assertEquals(String.valueOf(left), StudyMaterialState.keywords[1]);
        // The answer saved earlier comes back.
        assertEquals(3, StudyMaterialState.questionGroups.get(0).get(0).getUser_answer_index());
    }

    @Test
    public void closedOrUnknownExamIsRefused() {
        SpaceDetailActivity home = home();
        getExam(home, "CHEM-OLD");
        TestSupport.waitFor(() -> "This exam is closed.".equals(ShadowToast.getTextOfLatestToast()));
        getExam(home, "NO-SUCH");
        TestSupport.waitFor(() -> "No exam has this code.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither code started an activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
