/*
 * Creates a ThemeTintCheckBox in a light MaterialComponents context and puts it on screen. It then
 * compares the button tint for checked and unchecked states with colours read from the theme's
 * attributes. Turning theme colours off afterward removes the tint list.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.widget.ThemeTintCheckBox;

/** Once on screen, the checkbox is tinted from its theme: accent when checked, faded on-surface when not. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTintCheckBoxTest {

    @Test
    public void takesTheThemeColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light);
        ThemeTintCheckBox box = new ThemeTintCheckBox(context, null);
        // The tint is read only after the box is attached, since it is applied once the view is on
        // screen.
        activity.setContentView(box);

        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        int accent = MaterialColors.getColor(context, R.attr.colorControlActivated, 0);
        int onSurface = MaterialColors.getColor(context, R.attr.colorOnSurface, 0);
        int surface = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Both state sets include state_enabled, so the lookup hits the enabled entries rather
        // than the disabled colour.
        int[] checked = {android.R.attr.state_enabled, android.R.attr.state_checked};
        int[] unchecked = {android.R.attr.state_enabled};
        assertEquals(accent, tint.getColorForState(checked, 0));
        // The unchecked colour is on-surface layered over surface at 0.54 alpha, computed the same
        // way here for comparison.
        assertEquals(MaterialColors.layer(surface, onSurface, 0.54f), tint.getColorForState(unchecked, 0));

        box.setUseMaterialThemeColors(false);
        // Disabling theme colours clears the tint list entirely rather than restoring another one.
        assertEquals(null, CompoundButtonCompat.getButtonTintList(box));
    }
}
