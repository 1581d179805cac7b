/*
 * RevealView implements Revealable by keeping the RevealInfo it is given and counting start and
 * end calls. The test creates an animator for centre (10, 20) and radius 50 and attaches the
 * reveal listener. It runs the animator for 100 ms, then advances the main looper a full second so
 * the animation finishes. Finally it checks for exactly one start, one end and the final centre
 * and radius.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.reveal.RevealAnimations;
import app.reveal.Revealable;

/** The reveal grows the view's circle to the end radius, telling the view when it starts and ends. */
@RunWith(RobolectricTestRunner.class)
public class RevealAnimationsTest {

    static class RevealView extends View implements Revealable {
        /**
         * Starts at radius 0 and centre 0,0, so the final values can only come from the animator
         * writing through setRevealInfo.
         */
        RevealInfo info = new RevealInfo(0, 0, 0);
        /**
         * Counters rather than flags, so a callback fired twice fails the test.
         */
        int starts;
        int ends;

        RevealView(Context context) {
            super(context);
        }

        @Override public RevealInfo getRevealInfo() { return info; }
        @Override public void setRevealInfo(RevealInfo revealInfo) { info = revealInfo; }
        @Override public void onRevealStart() { starts++; }
        @Override public void onRevealEnd() { ends++; }
    }

    @Test
    public void revealRunsOnView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RevealView view = new RevealView(activity);
        // Set as content so the view is attached to a window while the animator runs on it.
        activity.setContentView(view);

        Animator animator = RevealAnimations.createRevealAnimator(view, 10, 20, 50);
        animator.addListener(RevealAnimations.createRevealListener(view));
        animator.setDuration(100);
        animator.start();
        // The main looper is paused under Robolectric; advancing it by one second runs every frame
        // of the 100 ms animation and its end callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, view.starts);
        assertEquals(1, view.ends);
        assertEquals(50, view.info.radius, 0.001);
        assertEquals(10, view.info.centerX, 0.001);
        assertEquals(20, view.info.centerY, 0.001);
    }
}
