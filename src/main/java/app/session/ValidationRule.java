/*
 * Names a check for FormValidator, with an optional custom error message, a minimum length and a
 * second field to compare against. minLength defaults to 20, errorMessage to an empty string that
 * makes the check use its default text, and input to null.
 */
package app.session;

import com.google.android.material.textfield.TextInputEditText;

public class ValidationRule {
    String ruleName;
    String errorMessage = "";
    int minLength = 20;
    TextInputEditText input = null;

    public ValidationRule(String ruleName) {
        this.ruleName = ruleName;
    }

    public ValidationRule(String ruleName, int minLength) {
        this.ruleName = ruleName;
        this.minLength = minLength;
    }

    /**
     * The only constructor that sets a comparison field, which "equal_rule" needs; it leaves
     * minLength at 20.
     */
    public ValidationRule(String ruleName, String message, TextInputEditText input) {
        this.ruleName = ruleName;
        this.errorMessage = message;
        this.input = input;
    }

    public TextInputEditText getInput(){
        return input;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getMinLength() {
        return minLength;
    }

    public String getRuleName() {
        return ruleName;
    }

}
