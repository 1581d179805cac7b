package app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import app.resources.b_2;
import app.resources.k_2;
import app.resources.l_2;

import com.google.android.material.internal.ThemeEnforcement;

import q6.c_2;

public class ThemeTintCheckBox extends g_2 {

    private static final int defaultStyleRes = k_2.u;
    private static final int[][] checkStateList;
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    static {
        // Row order matters: each row lines up by index with tintArray in
        // getMaterialThemeColorsTintList, and a ColorStateList uses the first row that matches.
        // Rows are enabled+checked, enabled+unchecked, disabled+checked and disabled+unchecked.
        checkStateList = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, { android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    }

    public ThemeTintCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, b_2.g);
    }

    public ThemeTintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(v6.a_2.c(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
        // Use the context the superclass holds from here on, since it may differ from the one
        // passed in.
        context = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attrs, l_2.O3, defStyleAttr, defaultStyleRes);
        if (attributes.hasValue(l_2.P3)) {
            androidx.core.widget.g_2.c(this, c_2.a(context, attributes, l_2.P3));
        }
        useMaterialThemeColors = attributes.getBoolean(l_2.Q3, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so the theme colors are read on the first call and reused
        // afterwards.
        if (tintList == null) {
            int[] tintArray = new int[checkStateList.length];
            int colorControlNormal = j6.a_2.c(this, b_2.j);
            int colorControlActivated = j6.a_2.c(this, b_2.o);
            int colorSurface = j6.a_2.c(this, b_2.l);
            tintArray[0] = j6.a_2.f(colorControlActivated, colorControlNormal, 1.0F);
            tintArray[1] = j6.a_2.f(colorControlActivated, colorSurface, 0.54F);
            tintArray[2] = j6.a_2.f(colorControlActivated, colorSurface, 0.38F);
            tintArray[3] = j6.a_2.f(colorControlActivated, colorSurface, 0.38F);
            tintList = new ColorStateList(checkStateList, tintArray);
        }
        return tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint that is already set is kept; the themed tint is applied only when none is
        // present.
        if (useMaterialThemeColors && androidx.core.widget.g_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean recolor) {
        // Passing false clears the button tint rather than restoring an earlier one.
        useMaterialThemeColors = recolor;
        androidx.core.widget.g_2.c(this, recolor ? getMaterialThemeColorsTintList() : null);
    }
}
