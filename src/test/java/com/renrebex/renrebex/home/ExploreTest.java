/*
 * Robolectric tests drive MainActivity and MaterialListActivity against the fresh backend from
 * TestSupport.backend(), with the session logged out by Home.login(0). The first test checks that
 * Explore shows three cards and that tapping the first keyword chip narrows them to one and checks
 * that chip. It also checks that tapping a card starts MaterialDetail with the material under
 * "BUNDLE"/"material", and that bottom items swap the content fragment. materialList builds the
 * list screen from a hand-made bundle. search runs a submit action and then waits for the progress
 * bar to hide, so later assertions see the reloaded list and chips.
 */
package com.renrebex.renrebex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.home.MainActivity;
import com.renrebex.renrebex.activities.space.MaterialListActivity;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.models.material.Study_material;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import explore.ExploreFragment;

/** MainActivity's Explore content, material cards, and the material list of a space or search. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * Each test gets its own backend and a logged-out session, with both UserSession and the
     * stored user id cleared.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
        Home.login(0);
    }

    /**
     * Idling the main looper first commits pending fragment transactions; without it the lookup
     * could still return the previous fragment or null.
     */
    static Fragment content(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    @Test
    public void bottomItemsShowExploreWhoseChipsFilterAndCardsOpenTheMaterial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment explore = content(main);
        assertTrue(explore instanceof ExploreFragment);
        RecyclerView list = explore.getView().findViewById(R.id.materialsRecView);
        // waitForItems also lays the list out at 480x1600, which is what makes
        // findViewHolderForAdapterPosition(0) below return a holder.
        Home.waitForItems(list, 3);
        ChipGroup chips = explore.getView().findViewById(R.id.keyword_chip_group);
        // Tapping the first chip reloads the cards for that keyword; the chip texts stay as they
        // were and the tapped chip becomes checked.
        chips.getChildAt(0).performClick();
        Home.waitForItems(list, 1);
        assertEquals(Arrays.asList("physics", "mechanics"), Home.chips(chips));
        assertTrue(((Chip) chips.getChildAt(0)).isChecked());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The card tap only records the started Intent, so the test reads its target class and
        // bundled material instead of a running screen.
        Intent detail = TestSupport.started(main);
        assertEquals(MaterialDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Physics 101", ((Study_material) detail.getBundleExtra("BUNDLE").getSerializable("material")).getTitle());

        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        // Switching items creates a new ExploreFragment instance rather than reusing the first
        // one, yet leaves exactly one back stack entry.
        bar.setSelectedItemId(R.id.studyMaterials);
        Fragment materials = content(main);
        assertTrue(materials instanceof ExploreFragment);
        assertNotSame(explore, materials);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // Going back to Explore keeps the back stack count at 1, so repeated switches do not pile
        // up entries.
        bar.setSelectedItemId(R.id.explore);
        assertTrue(content(main) instanceof ExploreFragment);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * The bundle holds one hand-made material and the keyword "physics"; a spaceId of 0 keeps
     * search and chips shown, while 2 hides them, as the last test shows.
     */
    static MaterialListActivity materialList(String mode, int spaceId) {
        Study_material material = new Study_material();
        material.setTitle("Physics 101");
        material.setDescription("Motion");
        material.setImage("physics101.png");
        Bundle bundle = new Bundle();
        bundle.putSerializable("materials", new ArrayList<>(Arrays.asList(material)));
        bundle.putStringArrayList("keywords", new ArrayList<>(Arrays.asList("physics")));
        bundle.putString("mode", mode);
        bundle.putInt("spaceID", spaceId);
        Intent intent = new Intent().putExtra("BUNDLE", bundle);
        return Robolectric.buildActivity(MaterialListActivity.class, intent).setup().get();
    }

    /** Submits a query, or taps a chip, and waits for the search it starts. */
    static void search(MaterialListActivity activity, Runnable submit) {
        submit.run();
        // The progress bar turning GONE marks the end of the search request, so the list and chips
        // are final once this returns.
        TestSupport.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void materialListShowsWhatItIsGivenAndASearchReloadsIt() {
        MaterialListActivity activity = materialList("EXPLORE", 0);
        RecyclerView list = activity.findViewById(R.id.materialsRecView);
        assertEquals(1, Home.count(list));
        ChipGroup chips = activity.findViewById(R.id.keyword_chip_group);
        assertEquals(Arrays.asList("physics"), Home.chips(chips));

        // A query of two words stays one path segment.
        SearchView searchView = activity.findViewById(R.id.searchView);
        search(activity, () -> searchView.setQuery("Basic chemistry", true));
        assertEquals(1, Home.count(list));
        // After a query the chips list the whole query first, checked, followed by "chemistry".
        assertEquals(Arrays.asList("Basic chemistry", "chemistry"), Home.chips(chips));
        assertTrue(((Chip) chips.getChildAt(0)).isChecked());

        // Tapping the second chip searches for that keyword alone, so the chips shrink to just it.
        search(activity, () -> chips.getChildAt(1).performClick());
        assertEquals(Arrays.asList("chemistry"), Home.chips(chips));
        search(activity, () -> searchView.setQuery("astronomy", true));
        // A query with no matches shows the empty state layout and hides the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stateLayout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void materialListOfASpaceHasNoSearchOrChips() {
        MaterialListActivity activity = materialList("EXPLORE", 2);
        assertEquals(View.GONE, activity.findViewById(R.id.searchView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.keyword_chip_group).getVisibility());
        assertEquals(1, Home.count(activity.findViewById(R.id.materialsRecView)));
    }
}
