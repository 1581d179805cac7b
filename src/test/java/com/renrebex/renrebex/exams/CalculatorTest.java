/*
 * Opens the CBT exam screen on the fixture exam, shows its calculator, presses keys by view id and
 * reads the display edt1 after each sequence. Afterwards the exit button must remove the
 * calculator fragment from fragment_layout.
 */
package com.renrebex.renrebex.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.widget.TextView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.models.exam.Study_material_exam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The calculator inside the exam: it computes, shows NaN or Infinity for what has no value, and closes. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private CBT cbt;

    /**
     * Clicks each key in order and returns what the display then shows, so one call both enters
     * and reads.
     */
    private String press(int... keys) {
        for (int key : keys) cbt.findViewById(key).performClick();
        return ((TextView) cbt.findViewById(R.id.edt1)).getText().toString();
    }

    @Test
    public void calculatorComputesAndShowsWhatHasNoValue() {
        Study_material_exam exam = Fixture.serverExam();
        Fixture.handOver("60000", null, exam.questions);
        cbt = Robolectric.buildActivity(CBT.class).setup().get();
        cbt.findViewById(R.id.calculatorButton).performClick();
        // Idling lets the fragment transaction commit before its buttons are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // 6 + 2.5 gives 8.5, so button10 enters the decimal point.
        assertEquals("8.5", press(R.id.button6, R.id.buttonadd, R.id.button2, R.id.button10, R.id.button5, R.id.buttoneql));
        assertEquals("-3.0", press(R.id.buttonC, R.id.button2, R.id.buttonsub, R.id.button5, R.id.buttoneql));
        // The square root of the -3.0 still on the display.
        assertEquals("NaN", press(R.id.buttonsqrt));
        // 1 / 0.
        assertEquals("Infinity", press(R.id.buttonC, R.id.button1, R.id.buttondiv, R.id.button0, R.id.buttoneql));
        // A root taken on the way, and a second operator, leave the first number to its operation.
        assertEquals("5.0", press(R.id.buttonC, R.id.button2, R.id.buttonadd, R.id.button9, R.id.buttonsqrt, R.id.buttoneql));
        // The second operator applies the pending addition first: (2 + 3) × 4 = 20, not 2 + 12 =
        // 14.
        assertEquals("20.0", press(R.id.buttonC, R.id.button2, R.id.buttonadd, R.id.button3, R.id.buttonmul, R.id.button4, R.id.buttoneql));

        cbt.findViewById(R.id.exit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the calculator fragment is gone after exit.
        assertNull(cbt.getSupportFragmentManager().findFragmentById(R.id.fragment_layout));
    }
}
