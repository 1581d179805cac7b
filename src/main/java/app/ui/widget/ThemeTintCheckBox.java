/*
 * A Material-styled checkbox that wraps its context in the Material theme overlay, then reads
 * buttonTint and useMaterialThemeColors from its attributes. An explicit buttonTint is applied at
 * construction. When theme colors are requested and no tint is set, a four-state tint list is
 * built from theme colors when the view is attached. That tint list is computed once and cached in
 * a field.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemeTintCheckBox extends AppCompatCheckBox {

    private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * Each row is one enabled/checked combination, and its index matches the slot in the tint
     * array built later.
     */
    private static final int[][] checkStateList;
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    static {
        // A negated attribute matches the state being absent, e.g. the second row is enabled and
        // unchecked.
        checkStateList = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, { android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    }

    public ThemeTintCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public ThemeTintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme overlay must be applied before super, and reassigning context to getContext()
        // makes attributes resolve against the wrapped theme.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
        context = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defaultStyleRes);
        // Only applied when the attribute is present, so a missing buttonTint leaves the tint null
        // for the later check.
        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, attributes, R.styleable.MaterialCheckBox_buttonTint));
        }
        useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built lazily on first use and then reused for the life of the view.
        if (tintList == null) {
            int[] tintArray = new int[checkStateList.length];
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            // layer draws the second color over the surface at the given alpha: enabled checked
            // uses the full activated color, enabled unchecked uses onSurface at 0.54, and both
            // disabled states use 0.38.
            tintArray[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0F);
            tintArray[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54F);
            tintArray[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
            tintArray[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
            tintList = new ColorStateList(checkStateList, tintArray);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint already set, from buttonTint or from an earlier call, takes precedence over theme
        // colors.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean recolor) {
        useMaterialThemeColors = recolor;
        // Passing false clears the tint to null rather than restoring an earlier one.
        CompoundButtonCompat.setButtonTintList(this, recolor ? getMaterialThemeColorsTintList() : null);
    }
}
