/*
 * Builds SurfaceOverlay from a dark and a light MaterialComponents theme and composites colours at
 * 8 dp elevation. In the dark theme the surface colour is lightened. A half-transparent red and
 * zero elevation are left alone, and the light theme returns its colour unchanged.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.overlay.SurfaceOverlay;

/** A dark theme lightens its surface colour by elevation; a light theme and other colours are left alone. */
@RunWith(RobolectricTestRunner.class)
public class SurfaceOverlayTest {

    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    @Test
    public void darkThemeCompositesSurfaceAndLightThemeDoesNot() {
        Context dark = themed(R.style.Theme_MaterialComponents);
        SurfaceOverlay overlay = new SurfaceOverlay(dark);
        // This is the colour the dark overlay lightens; the red below differs from it and passes
        // through unchanged.
        int surface = 0xFF121212;
        // Elevation is given in pixels as 8 dp; the worked value below uses ln(8 + 1), so the
        // overlay works in dp.
        float elevation = 8 * dark.getResources().getDisplayMetrics().density;

        int lifted = overlay.compositeOverlayIfNeeded(surface, elevation);
        // White over #121212 at (4.5 ln 9 + 2)% = 11.9%: 18 + 237 * 0.119 = 46.
        assertEquals(46, Color.red(lifted), 1);
        // White over a grey keeps the channels equal, so red equals blue.
        assertEquals(Color.red(lifted), Color.blue(lifted));
        assertEquals(255, Color.alpha(lifted));
        assertTrue(overlay.isOverlayEnabled());
        assertEquals(0x80FF0000, overlay.compositeOverlayIfNeeded(0x80FF0000, elevation));
        // At zero elevation the overlay alpha is exactly 0.
        assertEquals(0, overlay.calculateOverlayAlpha(0), 0);

        SurfaceOverlay light = new SurfaceOverlay(themed(R.style.Theme_MaterialComponents_Light));
        // With the light theme the overlay is off, so white comes back as white even at this
        // elevation.
        assertEquals(Color.WHITE, light.compositeOverlayIfNeeded(Color.WHITE, elevation));
    }
}
