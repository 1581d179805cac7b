/*
 * Robolectric tests of SlideDetail as flashcards. open saves two slides of file 4 through
 * Fixture.saveSlides, starts the activity with that file id and a title, and idles the looper so
 * the cards are laid out. Cards are found by text anywhere under cardContainer, and the card on
 * top is the container's last child. Flip and move animations are given a second of looper time
 * before the next check.
 */
package com.renrebex.renrebex.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.SlideDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A slide deck as flashcards: flip to the answer, go to the next card, check an option. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardTest {
    /**
     * first and second become the titles of slides 1 and 2.
     */
    static SlideDetail open(String first, String second) {
        Fixture.saveSlides(RuntimeEnvironment.getApplication(), first, second);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideDetail.class)
                .putExtra("study_material_file_id", 4).putExtra("title", "Forces flashcards");
        SlideDetail deck = Robolectric.buildActivity(SlideDetail.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return deck;
    }

    /**
     * Null when no view under the stack shows the text.
     */
    static View card(SlideDetail deck, String text) {
        return Fixture.withText(deck.findViewById(R.id.cardContainer), text);
    }

    /** The tick or cross next to an option, after picking it. */
    static ImageView pick(SlideDetail deck, String option) {
        // The option text's parent row has the clickable option at child 1 and the tick or cross
        // at child 0.
        ViewGroup row = (ViewGroup) card(deck, option).getParent();
        row.getChildAt(1).performClick();
        return (ImageView) row.getChildAt(0);
    }

    @Test
    public void cardsFlipMoveOnAndCheckTheChosenOption() {
        SlideDetail deck = open("What is a force?", "Gravity");
        assertNotNull(card(deck, "What is a force?"));
        ViewGroup stack = deck.findViewById(R.id.cardContainer);
        // The last child is the card on top, and clicking it flips it.
        stack.getChildAt(stack.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(card(deck, "A force is a push or a pull."));
        // The TEXT slide's back shows its block and a prompt to view the question.
        assertNotNull(card(deck, "Tap to view the question"));

        deck.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(card(deck, "Which force pulls objects down?"));
        ImageView gravity = pick(deck, "Gravity");
        assertEquals(View.VISIBLE, gravity.getVisibility());
        assertEquals(R.drawable.check, shadowOf(gravity.getDrawable()).getCreatedFromResId());
        // Picking a wrong option shows a cross on it and hides the earlier tick, so only one mark
        // shows at a time.
        ImageView friction = pick(deck, "Friction");
        assertEquals(R.drawable.x, shadowOf(friction.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, friction.getVisibility());
        assertEquals(View.GONE, gravity.getVisibility());

        // Flipping the question card reveals the correct option.
        stack.getChildAt(stack.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(card(deck, "Answer: Gravity"));
    }

    @Test
    public void aSwipeToTheLeftShowsTheNextCard() {
        SlideDetail deck = open("What is a force?", "Gravity");
        // A swipe along the deck's top edge, above the progress bar.
        int[] at = new int[2];
        ((View) deck.findViewById(R.id.cardContainer).getParent()).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // 5 px below the top edge of the stack's parent.
        float y = at[1] + 5;
        // The finger moves 200 px left, from x 250 through 150 to 50, over 100 ms.
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(card(deck, "Which force pulls objects down?"));
    }

    @Test
    public void drawerOpensTheSlidePickedAlsoWhenTitlesRepeat() {
        // Both slides share one title, so the drawer must pick a slide by its place, not its
        // title.
        SlideDetail deck = open("Forces", "Forces");
        MenuBuilder menu = (MenuBuilder) ((NavigationView) deck.findViewById(R.id.nav_view)).getMenu();
        assertEquals(2, menu.size());
        // Item 1 is the second slide.
        menu.performItemAction(menu.getItem(1), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(card(deck, "Which force pulls objects down?"));
        // No card still shows the first slide's title.
        assertNull(card(deck, "Forces"));
    }
}
