package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * An animation builder for generating a circular reveal for a view that implements
 * {@link Revealable}.
 *
 * The reveal info of the view is always animated; on LOLLIPOP and onwards a real circular reveal
 * from {@link ViewAnimationUtils} is played together with it.
 */
public final class RevealAnimations {

    /**
     * Creates a reveal animation for the given View that implements the {@link Revealable} interface.
     *
     * @param revealable the View.
     * @param x          the x coordinate in the View for the reveal center.
     * @param y          the y coordinate in the View for the reveal center.
     * @param endRadius  the radius the reveal ends at.
     * @return an {@link Animator} ready to be started.
     */
    public static Animator createRevealAnimator(final Revealable revealable,
                                                final float x,
                                                final float y,
                                                float endRadius) {
        // Create the reveal animator
        Animator revealAnimator = ObjectAnimator.ofObject(
                revealable, // target
                Revealable.RevealProperty.REVEAL_INFO, // property
                Revealable.RevealEvaluator.INSTANCE, // typeEvaluator
                new Revealable.RevealInfo(x, y, endRadius)); // values

        // A circular reveal can be create only on LOLLIPOP and onwards
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Create animator that animates the circular reveal itself.
            Revealable.RevealInfo revealInfo = revealable.getRevealInfo();
            // The start radius of the real reveal comes from the current reveal info, so the
            // caller must set it before this runs; without it there is no radius to start from.
            if (revealInfo == null) {
                throw new IllegalStateException(
                        "Caller must set a non-null RevealInfo before calling this.");
            }

            // Start from the current reveal radius
            float initRadius = revealInfo.radius;
            // The center is cut to whole pixels, so 10.9 becomes 10. The cast needs the Revealable
            // to be a View, or it throws ClassCastException.
            Animator realRevealAnimator =
                    ViewAnimationUtils.createCircularReveal(
                            (View) revealable, (int) x, (int) y, initRadius, endRadius);

            // Play these 2 animations together.
            AnimatorSet animatorSet = new AnimatorSet();
            // The property animation and the real clip run side by side. The caller then gets the
            // set, so listeners and durations given to it cover both.
            animatorSet.playTogether(revealAnimator, realRevealAnimator);
            revealAnimator = animatorSet;
        }

        return revealAnimator;
    }

    /**
     * Creates an {@link Animator.AnimatorListener} that notifies the view when the reveal starts and ends.
     *
     * @param revealable the View.
     * @return the listener.
     */
    public static Animator.AnimatorListener createRevealListener(
            final Revealable revealable) {
        // The framework also calls onAnimationEnd after a cancel, so onRevealEnd runs whether the
        // reveal finishes or is cut short.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealable.onRevealStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealable.onRevealEnd();
            }
        };
    }

}
