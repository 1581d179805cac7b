/*
 * Keeps its own Matrix and hands it to the view, so a pinch and a one-finger drag both edit the
 * same transform. Every touch goes to the ScaleGestureDetector first, and a move pans only when no
 * pinch is running. Both paths call startMatrix first, which switches the view from FIT_CENTER to
 * MATRIX on the first gesture.
 */
package com.renrebex.renrebex.helpers.study_material;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with two fingers (1x to 5x) and pans with one.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Current zoom relative to the fitted picture. onScale keeps it between 1 and 5, and panning
     * is allowed only while it is above 1.
     */
    private float scale = 1f;
    /**
     * Position of the previous touch event, so each ACTION_MOVE pans by the distance moved since
     * then.
     */
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom to 1..5 and turns it back into a step factor. At scale
                // 4 with a detector factor of 1.5, the total of 6 is clamped to 5, so the step is
                // 5 / 4 = 1.25.
                float factor = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor())) / scale;
                // Must run before postScale, so the first step scales the fitted matrix rather
                // than the identity matrix the field starts with.
                startMatrix();
                scale *= factor;
                // Scaling about the pinch focus keeps the point under the fingers in place.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    /** The first gesture starts from the fitted picture. */
    private void startMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            imageMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            startMatrix();
            imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(imageMatrix);
        }
        // Recorded on every event, including ACTION_DOWN, so the first move of a new drag measures
        // from where the finger went down.
        lastX = event.getX();
        lastY = event.getY();
        super.onTouchEvent(event);
        // Returning true claims the gesture, so the view keeps receiving the move events.
        return true;
    }
}
