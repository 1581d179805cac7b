/*
 * Runs the study-mode question list under Robolectric against the quiz saved for file "3". The
 * first test checks how a question card reads and that only questions with an explanation show an
 * answer button. It also checks that tapping that button starts the explanation screen, and that
 * the dark theme and the size slider restyle the rows. The second test adds twelve questions so
 * the list can scroll. It then checks that two passes of scrolling down and back up leave the same
 * count of reaction panels.
 */
package com.renrebex.renrebex.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.BlockList;
import com.renrebex.renrebex.activities.study_material.QuestionList;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import app.comments.ReactionPanelFragment;
import app.database.StudyMaterialStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A question file read as a list: questions with options, the explanation, font size and theme. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest {
    @Test
    public void listShowsQuestionsAnswersAndFollowsTheSettings() {
        // The quiz must be stored before the activity is built, because the activity is started
        // with only the file id and a title.
        Fixture.saveQuiz(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionList.class)
                .putExtra("study_material_file_id", "3").putExtra("title", "Mechanics quiz");
        QuestionList activity = Robolectric.buildActivity(QuestionList.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.questionList);
        TestSupport.waitFor(() -> list.getChildCount() >= 2);

        View first = list.getChildAt(0);
        // The expected card text is the numbered question, then a blank line, then one lettered
        // option per line.
        assertEquals("1. What is the unit of force?\n\nA. Joule\nB. Newton\nC. Watt",
                ((TextView) first.findViewById(R.id.card_text)).getText().toString());
        // Only the first question has an explanation.
        assertEquals(View.VISIBLE, first.findViewById(R.id.answer_btn).getVisibility());
        // The second question has no explanation, so its button is removed from layout (GONE), not
        // merely hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.answer_btn).getVisibility());
        first.findViewById(R.id.answer_btn).performClick();
        // getNextStartedActivity hands back the intent the click started without running that
        // screen, so its extras can be read.
        Intent explanation = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlockList.class.getName(), explanation.getComponent().getClassName());
        assertEquals("1", explanation.getStringExtra("study_material_question_id"));
        // Only the end of the title is checked, so any text before the correct answer's letter is
        // allowed.
        assertTrue(explanation.getStringExtra("title").endsWith("ANSWER: B"));

        // After the theme is changed, the test waits for the rows again and re-reads child 0,
        // since the view it held before may have been replaced.
        Fixture.withText(activity.findViewById(R.id.setting_layout), "Dark").performClick();
        TestSupport.waitFor(() -> list.getChildCount() >= 2);
        first = list.getChildAt(0);
        TextView text = first.findViewById(R.id.card_text);
        assertEquals(Color.parseColor("#121212"), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(Color.parseColor("#EEEEEE"), text.getCurrentTextColor());

        ((SeekBar) activity.findViewById(R.id.size_sb)).setProgress(14);
        // A progress of 14 is expected to give 24sp text; applyDimension turns that into pixels
        // with the test display's metrics, so the comparison holds at any density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, activity.getResources().getDisplayMetrics());
        assertEquals(px, text.getTextSize(), 0.01);
    }

    /** Scrolls the list to its end and back, then counts the reaction panels the screen holds. */
    static long scrollDownAndUp(QuestionList activity, RecyclerView list) {
        // Forty steps of 150 px scroll down by up to 6000 px, then forty steps of -150 px come
        // back. Idling the main looper after each step lets rows bind and fragment transactions
        // commit before the next step.
        for (int dy : new int[]{150, -150}) {
            for (int i = 0; i < 40; i++) {
                list.scrollBy(0, dy);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Only ReactionPanelFragment instances among the activity's fragments are counted.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReactionPanelFragment).count();
    }

    @Test
    public void scrollingBackAddsNoReactionPanels() {
        Fixture.saveQuiz(RuntimeEnvironment.getApplication());
        ArrayList<Study_material_question> more = new ArrayList<>();
        // Questions 4 to 15, twelve in all, each with two options, make the list long enough to
        // scroll rows off screen and back.
        for (int id = 4; id <= 15; id++) more.add(Fixture.question(id, "Question " + id + "?", "//A//Yes//B//No", 1));
        new StudyMaterialStore(RuntimeEnvironment.getApplication()).saveQuestions(more);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionList.class)
                .putExtra("study_material_file_id", "3").putExtra("title", "Mechanics quiz");
        QuestionList activity = Robolectric.buildActivity(QuestionList.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.questionList);
        TestSupport.waitFor(() -> list.getChildCount() >= 2);

        // The first pass sets the baseline. An equal count after the second pass shows that rows
        // rebound on the way back add no panels.
        long panels = scrollDownAndUp(activity, list);
        assertEquals(panels, scrollDownAndUp(activity, list));
    }
}
