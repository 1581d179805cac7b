/*
 * Checks FormValidator rules against one text field. The email rule needs an @ and a dot in the
 * domain, and a validator kept across edits judges whatever text the field holds at each validate
 * call, clearing the field's error once it passes.
 */
package com.renrebex.renrebex.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputEditText;
import com.renrebex.renrebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.FormValidator;
import app.session.ValidationRule;

/** The form rules the sign-in, sign-up and profile forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {
    /**
     * Built on the application wrapped in the app theme, so the Material field gets the theme it
     * is styled with.
     */
    final TextInputEditText input = new TextInputEditText(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    boolean validEmail(String text) {
        input.setText(text);
        // A new validator is built on each call, so each result depends only on the text just set.
        return FormValidator.create().addRules(input, new ValidationRule("non_empty"), new ValidationRule("email_rule")).validate();
    }

    @Test
    public void emailRuleNeedsADomainWithADot() {
        assertTrue(validEmail("Ada.Okafor@Example.com"));
        assertTrue(validEmail("ada@mail.example.ng"));
        assertFalse(validEmail("ada@examplecom"));
        assertFalse(validEmail("ada.example.com"));
    }

    @Test
    public void aKeptValidatorJudgesOnlyTheCurrentInput() {
        FormValidator validator = FormValidator.create().addRequired(input);
        input.setText(" ");
        // A single space fails the required rule, so blank text counts as empty.
        assertFalse(validator.validate());
        input.setText("Ada");
        assertTrue(validator.validate());
        // Passing validation leaves no error set on the field.
        assertNull(input.getError());
    }
}
