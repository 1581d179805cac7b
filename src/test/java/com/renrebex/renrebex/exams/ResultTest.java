/*
 * Tests the exam result screen against a local backend. A server exam is scored, uploaded once to
 * the exam_results table, and its saved local copy removed. A second submission, or one after the
 * exam's ending time, is refused with a message and no new row. A run with no exam object is
 * scored locally, shows a breakdown and a correction button, and uploads nothing. Exam settings
 * can hide the score and the correction. A saved exam is scored from its own answers, not from
 * questions an earlier run left behind.
 */
package com.renrebex.renrebex.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.study_material.CBT_RESULT;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/** The result screen: the score, its upload for a server exam, and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    static String text(CBT_RESULT result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /**
     * Passes the exam and its questions to Fixture.handOver before the screen is built. It then
     * waits until the progress layout is gone, which these tests take as the end of the server
     * exchange.
     */
    static CBT_RESULT submitted(Study_material_exam exam) {
        Fixture.handOver("60000", exam, exam.questions);
        CBT_RESULT result = Robolectric.buildActivity(CBT_RESULT.class).setup().get();
        TestSupport.waitFor(() -> result.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return result;
    }

    @Test
    public void serverExamIsScoredSubmittedAndRefusedTheSecondTime() {
        BackendServer server = TestSupport.backend();
        // Two of three right, the third unanswered.
        Study_material_exam exam = Fixture.serverExam(2, 3, 0);
        StudyMaterialState.studyMaterialExam = exam;
        // Serializing first stores a local copy of the exam, so the null lookup below shows that
        // submitting removed it.
        Serializer.serializeExamObject(RuntimeEnvironment.getApplication());
        CBT_RESULT result = submitted(exam);
        assertEquals("Result Submitted Successfully!", text(result, R.id.infoTv));
        // Two of three right is 66.7%, shown as 66%, so the percentage is cut down rather than
        // rounded.
        assertEquals("66%", text(result, R.id.scoreTv));
        List<ObjectNode> rows = server.where("exam_results", "exam_id", 1);
        assertEquals(1, rows.size());
        // The row records the same cut-down score, 2 answered (the 0 answer is not counted), and
        // the chosen options joined by commas in question order.
        assertEquals(66, rows.get(0).path("score").asInt());
        assertEquals(2, rows.get(0).path("answered").asInt());
        assertEquals("2,3,0", rows.get(0).path("answers").asText());
        // A submitted exam leaves no copy to submit again.
        assertNull(Serializer.deserializeExamObject(result, "PHY-T1"));

        // A new submission of exam 1, with the third answer filled in, meets the row already
        // stored and is refused; the server still holds one row.
        CBT_RESULT again = submitted(Fixture.serverExam(2, 3, 1));
        assertEquals("You have already submitted this exam.", text(again, R.id.infoTv));
        assertEquals(View.GONE, again.findViewById(R.id.scoreLayout).getVisibility());
        assertEquals(1, server.where("exam_results", "exam_id", 1).size());
    }

    @Test
    public void closedExamIsRefused() {
        BackendServer server = TestSupport.backend();
        // An ending time in the past closes exam 1 on the server, so the submission is refused and
        // no result row is written.
        server.find("exams", 1).put("ending_time", "2020-01-01 00:00:00");
        CBT_RESULT result = submitted(Fixture.serverExam(2, 3, 1));
        assertEquals("This exam is closed.", text(result, R.id.infoTv));
        assertEquals(0, server.rows("exam_results").size());
    }

    @Test
    public void practiceExamShowsItsScoreWithoutUploading() {
        BackendServer server = TestSupport.backend();
        // A null exam marks a practice run. Answers 2,3,1 score 100% in the last test, so 2,1,1
        // has two of three right: 66%.
        Fixture.handOver("60000", null, Fixture.serverExam(2, 1, 1).questions);
        CBT_RESULT result = Robolectric.buildActivity(CBT_RESULT.class).setup().get();
        assertEquals("66%", text(result, R.id.scoreTv));
        // withText is expected to find the "Answered" entry inside the breakdown layout, so a null
        // result would fail the check.
        assertNotNull(Fixture.withText(result.findViewById(R.id.resultBreakdownLayout), "Answered"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.correctionButton).getVisibility());
        assertEquals(0, server.rows("exam_results").size());
    }

    @Test
    public void examSettingsHideTheScoreAndTheCorrection() {
        TestSupport.backend();
        // The exam is built from JSON with show_score and allow_correction at 0 and an ending time
        // far ahead, so only those two settings can hide the score and the button.
        Study_material_exam exam = Fixture.list(Study_material_exam.class, "[{'id':1,'code':'PHY-T1','title':'Mechanics test',"
                + "'show_score':0,'allow_correction':0,'ending_time':'2099-12-31 23:59:59'}]").get(0);
        exam.setQuestions(Fixture.serverExam(2, 3, 1).questions);
        CBT_RESULT result = submitted(exam);
        assertEquals(View.GONE, result.findViewById(R.id.scoreLayout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.correctionButton).getVisibility());
    }

    @Test
    public void savedExamIsScoredFromItsOwnAnswersNotAnEarlierExam() {
        TestSupport.backend();
        // An earlier practice exam left its questions behind, none answered.
        Fixture.handOver("60000", null, Fixture.serverExam().questions);
        // This exam carries answers 2,3,1, all correct, so 100% shows the screen scored it rather
        // than the unanswered questions handed over above.
        StudyMaterialState.studyMaterialExam = Fixture.serverExam(2, 3, 1);
        CBT_RESULT result = Robolectric.buildActivity(CBT_RESULT.class).setup().get();
        TestSupport.waitFor(() -> result.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals("100%", text(result, R.id.scoreTv));
    }
}
