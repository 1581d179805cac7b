package app.overlay;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Blends an elevation-dependent tint into colors.
 *
 * <p>Formula: {@code tintAlpha = min((4.5 * log1p(elevation / density) + 2) / 100, 1)}
 */
public class SurfaceOverlay {

    private final boolean overlayEnabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float density;

    public SurfaceOverlay(Context context) {
        // All four values are read once here, so later theme or display changes are not picked up
        // by an existing instance.
        this.overlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns true if the given color, made fully opaque, equals surfaceColor.
     *
     * @param color The resolved color int to check
     * @return true if the opaque color matches surfaceColor, false otherwise
     */
    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * Calculate the tint alpha for a given elevation.
     *
     * <p>Formula: {@code min((4.5 * log1p(elevation / density) + 2) / 100, 1)}
     *
     * @param elevation The element's elevation in pixels.
     * @return Alpha value in [0.0, 1.0]; 0.0 if density or elevation is not positive.
     */
    public float calculateOverlayAlpha(float elevation) {
        // Without this guard, elevation 0 would still give 0.02 from the constant term, and
        // density 0 would divide by zero.
        if (density <= 0 || elevation <= 0) return 0f;
        float normalized = elevation / density;
        // Example: elevation equal to density gives normalized 1 and log1p(1) ≈ 0.693, so (3.12 +
        // 2) / 100 ≈ 0.051.
        float tintAlpha = ((float) Math.log1p(normalized) * 4.5f + 2.0f) / 100.0f;
        // The cap only applies once log1p(normalized) reaches about 21.8, which is normalized near
        // 2.9e9.
        return Math.min(tintAlpha, 1.0f);
    }

    /**
     * Blends the configured overlay color into the given color at the alpha
     * for the specified elevation.
     *
     * @param surfaceColor The color to tint (ARGB int).
     * @param elevation    The element's elevation in pixels.
     * @return The blended color with the given color's original alpha.
     */
    public int compositeOverlay(int surfaceColor, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);

        // The input's alpha is saved here and passed back in on the last line, so the result keeps
        // it.
        int baseAlpha = Color.alpha(surfaceColor);
        int opaqueColor = ColorUtils.setAlphaComponent(surfaceColor, 255);
        int blended = MaterialColors.layer(opaqueColor, overlayColor, alpha);
        return ColorUtils.setAlphaComponent(blended, baseAlpha);
    }

    /**
     * Composite the tint only if the overlay is enabled and the given color
     * matches surfaceColor.
     *
     * @param color     The resolved color to check and potentially composite.
     * @param elevation The element's elevation in pixels.
     * @return The composited color, or the original color if it doesn't match
     *         surfaceColor or the overlay is disabled.
     */
    public int compositeOverlayIfNeeded(int color, float elevation) {
        // Short-circuits: when the overlay is disabled, the color is never compared.
        if (!overlayEnabled || !isSurfaceColor(color)) {
            return color;
        }
        return compositeOverlay(color, elevation);
    }

    /**
     * Returns true if the overlay is enabled.
     */
    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }
}
