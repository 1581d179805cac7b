/*
 * Collects pairs of an input field and a ValidationRule in two parallel lists, then checks them
 * all when validate() is called. Each add method appends to both lists at once, so index i of
 * inputs always matches index i of rules; a field with several rules appears once per rule.
 * validate() clears old errors, then dispatches each pair by rule name to a check that sets an
 * error on the field and clears the shared valid flag when it fails. The add methods return this
 * so calls chain from create().
 */
package app.session;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class FormValidator {
    /**
     * Shared result flag: validate() sets it to true at the start of each run, and any failing
     * check clears it.
     */
    boolean valid = true;
    /**
     * Parallel to rules: the entry at each index is the field that the rule at the same index
     * checks.
     */
    ArrayList<TextInputEditText> inputs = new ArrayList<>();
    ArrayList<ValidationRule> rules = new ArrayList<>();

    private void checkNoWhiteSpace(TextInputEditText input, ValidationRule rule) {
        // Accepts only 1 to 20 word characters (letters, digits, underscore) after trimming, so
        // "ab cd" fails on the space, and so do "a-b" and any 21-character value; leading and
        // trailing spaces are trimmed away and pass.
        if (!input.getText().toString().trim().matches("\\A\\w{1,20}\\z")) {
            // An empty custom message falls back to the default text; every check uses this same
            // pattern.
            input.setError(rule.getErrorMessage().equals("") ? "No White spaces are allowed!" : rule.getErrorMessage());
            valid = false;
        }
    }

    private void checkNonEmpty(TextInputEditText input, ValidationRule rule) {
        if (input.getText().toString().trim().isEmpty()) {
            input.setError(rule.getErrorMessage().equals("") ? "Field can not be empty" : rule.getErrorMessage());
            valid = false;
        }
    }

    private void checkEquals(TextInputEditText input, ValidationRule rule) {
        // Compares against the second field stored on the rule, both trimmed; only the
        // three-argument ValidationRule constructor sets that field, and the others leave it null.
        if (!input.getText().toString().trim().equals(rule.getInput().getText().toString().trim())) {
            input.setError(rule.getErrorMessage().equals("") ? "Field does not match!" : rule.getErrorMessage());
            valid = false;
        }
    }

    private void checkEmail(TextInputEditText input, ValidationRule rule) {
        if (!input.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\..*[a-zA-Z]+")) {
            input.setError(rule.getErrorMessage().equals("") ? "Invalid Email!" : rule.getErrorMessage());
            valid = false;
        }
    }


    private void checkMinLength(TextInputEditText input, ValidationRule rule) {
        // With the rule's default minLength of 20, a 19-character trimmed value fails, so a
        // "length_rule" built with the one-argument constructor demands 20 characters.
        if (input.getText().toString().trim().length() < rule.getMinLength()) {
            input.setError(rule.getErrorMessage().equals("") ? "Field can not be less than " + rule.getMinLength() + " characters" : rule.getErrorMessage());
            valid = false;
        }
    }

    public static FormValidator create() {
        return new FormValidator();
    }

    private void applyRule(TextInputEditText input, ValidationRule rule) {
        // Rule names match exactly and case-sensitively; an unknown name matches no case, so that
        // pair passes with no check run.
        switch (rule.getRuleName()) {
            case "non_empty":
                checkNonEmpty(input, rule);
                break;
            case "NO_WHITE_SPACE_Rule":
                checkNoWhiteSpace(input, rule);
                break;
            case "length_rule":
                checkMinLength(input, rule);
                break;
            case "email_rule":
                checkEmail(input, rule);
                break;
            case "equal_rule":
                checkEquals(input, rule);
                break;
        }
    }

    public FormValidator addRequired(TextInputEditText input) {
        inputs.add(input);
        rules.add(new ValidationRule("non_empty"));
        return this;
    }

    public FormValidator addRule(TextInputEditText input, ValidationRule rule) {
        inputs.add(input);
        rules.add(rule);
        return this;
    }

    public FormValidator addRules(TextInputEditText input, ValidationRule... rs) {
        // Walks the varargs from last to first, so addRules(f, a, b) stores b before a and
        // validate() runs b's check first; if both fail, a's message is the one left on the field
        // because it is set last.
        for (int i = rs.length; i > 0; i--) {
            addRule(input, rs[i - 1]);
        }
        return this;
    }

    public FormValidator addRequiredAll(TextInputEditText[] arr_input) {
        for (var item : arr_input) {
            // Each field gets a fresh rule object, whereas addRuleAll stores the same rule object
            // for every field.
            ValidationRule rule = new ValidationRule("non_empty");
            addRule(item, rule);
        }
        return this;
    }

    public FormValidator addRuleAll(TextInputEditText[] arr_input, ValidationRule rule) {
        for (int i = 0; i < arr_input.length; i++) {
            addRule(arr_input[i], rule);
        }
        return this;
    }

    public boolean validate() {
        // Every check runs, with no stop at the first failure, so every failing field shows an
        // error. Each run starts valid with no error shown, so a validator kept by a form judges
        // only the current input.
        valid = true;
        for (TextInputEditText input : inputs) {
            input.setError(null);
        }
        for (int i = 0; i < inputs.size(); i++) {
            // Index i pairs each field with its rule; both lists always grow together, so their
            // sizes match.
            applyRule(inputs.get(i), rules.get(i));
        }
        return valid;
    }
}
