/*
 * A small calculator panel for four operations and square root, where the single EditText is both
 * the input buffer and the result display. Digit and point buttons append characters to the
 * display. An operator button first fires the equals listener so any pending operation is applied,
 * then stores the shown number as the first operand, sets its pending flag and empties the
 * display. Equals parses the shown number as the second operand and writes the result of the
 * pending operation back into the display, so chains such as 3 + 4 - keep working on the running
 * result. All state lives in fields the listeners share, and the exit button hands control back to
 * the hosting activity.
 */
package app.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.CBT;

public class CalculatorFragment extends Fragment {

    /**
     * Every operand is parsed from this field's text and every result is written back to it, so
     * whatever it shows is the next value an operator or equals will read.
     */
    EditText displayField;
    /**
     * firstOperand is set by an operator button and secondOperand by equals; both are float, so
     * results carry float precision, e.g. 1 / 3 shows 0.33333334.
     */
    float firstOperand, secondOperand;
    /**
     * An operator first runs equals, which applies a pending operation, and then sets its own flag.
     * Only equals clears them, and only when a number is shown.
     */
    boolean addPending, subPending, mulPending, divPending;
    /**
     * Set by the point button and reset by clear, operators, square root and an equals on an empty
     * display; the point button also checks the text itself, so a result such as 5.0 already
     * blocks a second point.
     */
    boolean decimalAdded;

    Button exitButton, zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton
            , sixButton, sevenButton, eightButton, nineButton, dotButton, addButton, subButton
            , divButton, sqrtButton, mulButton, clearButton, equalsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_study_material_calculator, container, false);

        exitButton = view.findViewById(R.id.exit_button);
        zeroButton  = view.findViewById(R.id.button0);
        oneButton  = view.findViewById(R.id.button1);
        twoButton  = view.findViewById(R.id.button2);
        threeButton  = view.findViewById(R.id.button3);
        fourButton  = view.findViewById(R.id.button4);
        fiveButton  = view.findViewById(R.id.button5);
        sixButton  = view.findViewById(R.id.button6);
        sevenButton  = view.findViewById(R.id.button7);
        eightButton  = view.findViewById(R.id.button8);
        nineButton  = view.findViewById(R.id.button9);
        dotButton  = view.findViewById(R.id.button10);
        addButton  = view.findViewById(R.id.buttonadd);
        subButton = view.findViewById(R.id.buttonsub);
        mulButton = view.findViewById(R.id.buttonmul);
        divButton = view.findViewById(R.id.buttondiv);
        sqrtButton = view.findViewById(R.id.buttonsqrt);
        clearButton  = view.findViewById(R.id.buttonC);
        equalsButton  = view.findViewById(R.id.buttoneql);
        displayField  = view.findViewById(R.id.edt1);
        
        // The cast requires the fragment to be hosted by a CBT activity; any other host makes this
        // tap throw a ClassCastException.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CBT)getActivity()).hideCalculator();
            }
        });

        // Each digit button appends to whatever is shown, with no length limit; leading zeros stay
        // in the text but vanish on parsing, e.g. 007 becomes 7.
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "1");
            }
        });

        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "2");
            }
        });

        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "3");
            }
        });

        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "4");
            }
        });

        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "5");
            }
        });

        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "6");
            }
        });

        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "7");
            }
        });

        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "8");
            }
        });

        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "9");
            }
        });

        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayField.setText(displayField.getText() + "0");
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callOnClick runs the equals listener right now, so a pending operation finishes
                // first: with 3 + entered earlier and 4 shown now, equals writes 7.0, which then
                // becomes the new first operand.
                equalsButton.callOnClick();
                if (displayField == null) {
                    displayField.setText("");
                } else if (!displayField.getText().toString().equals("") && !displayField.getText().toString().equals(".")) {
                    // Empty text and a lone point are screened out above because Float.parseFloat
                    // throws on both; appending an empty string turns the Editable into a String.
                    firstOperand = Float.parseFloat(displayField.getText() + "");
                    addPending = true;
                }
                // Emptying the display makes the next digits start the second operand rather than
                // extend the first.
                displayField.setText(null);
                decimalAdded = false;
            }
        });

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                equalsButton.callOnClick();
                if (!displayField.getText().toString().equals("") && !displayField.getText().toString().equals(".")) {
                    firstOperand = Float.parseFloat(displayField.getText() + "");
                    subPending = true;
                }
                displayField.setText(null);
                decimalAdded = false;
            }
        });

        mulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                equalsButton.callOnClick();
                if (!displayField.getText().toString().equals("") && !displayField.getText().toString().equals(".")) {
                    firstOperand = Float.parseFloat(displayField.getText() + "");
                    mulPending = true;
                }
                displayField.setText(null);
                decimalAdded = false;
            }
        });

        divButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                equalsButton.callOnClick();
                if (!displayField.getText().toString().equals("") && !displayField.getText().toString().equals(".")) {
                    firstOperand = Float.parseFloat(displayField.getText() + "");
                    divPending = true;
                }
                displayField.setText(null);
                decimalAdded = false;
            }
        });

        sqrtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!displayField.getText().toString().equals("") && !displayField.getText().toString().equals(".")) {
                    // Math.sqrt works in double, so the shown root has double precision, e.g. 2
                    // gives 1.4142135623730951, and a negative value such as -2.0 gives NaN; the
                    // next parse rounds it back to float.
                    float operand = Float.parseFloat(displayField.getText() + "");
                    // No pending flag or operand is touched, so an earlier operator still applies
                    // to this result on equals.
                    displayField.setText(String.valueOf(Math.sqrt(operand)));
                } else displayField.setText(null);
                // Reset even when the root contains a point; the point button's own text check
                // still blocks a second one.
                decimalAdded = false;
            }
        });

        equalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same screen as the operators: empty text or a lone point is not parsed, and
                // then no pending flag is applied or cleared.
                if (!displayField.getText().toString().equals("") && !displayField.getText().toString().equals(".")) {
                    secondOperand = Float.parseFloat(displayField.getText() + "");
                    if (addPending) {
                        // Java evaluates left to right, so the floats are added before the empty
                        // string turns the sum into text, e.g. 2 and 3 show 5.0.
                        displayField.setText(firstOperand + secondOperand + "");
                        addPending = false;
                    }
                    if (subPending) {
                        displayField.setText(firstOperand - secondOperand + "");
                        subPending = false;
                    }
                    if (mulPending) {
                        displayField.setText(firstOperand * secondOperand + "");
                        mulPending = false;
                    }
                    if (divPending) {
                        // Float division does not throw: 5 / 0 shows Infinity and 0 / 0 shows NaN,
                        // and both words parse back with Float.parseFloat.
                        displayField.setText(firstOperand / secondOperand + "");
                        divPending = false;
                    }
                } else {
                    // With nothing to compute, the display is emptied while the pending flags and
                    // first operand stay for a later equals.
                    displayField.setText(null);
                    decimalAdded = false;
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the display is emptied; operands and pending flags remain, so 3 + C 4 =
                // still shows 7.0.
                displayField.setText("");
                decimalAdded = false;
            }
        });

        dotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allow only one decimal point in the shown number
                if (!decimalAdded && !displayField.getText().toString().contains(".")) {
                    // A point typed first gives . alone, which the operators and equals treat as
                    // empty, while .5 parses as 0.5.
                    displayField.setText(displayField.getText() + ".");
                    decimalAdded = true;
                }
            }
        });

        return view;
    }
}
