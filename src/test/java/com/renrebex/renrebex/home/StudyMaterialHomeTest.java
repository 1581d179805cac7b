package com.renrebex.renrebex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.home.search;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.models.material.Study_material;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.database.StudyMaterialStore;
import backend.BackendServer;

/** The study-material home: My Materials, Explore with keyword chips and search, wallet sync. */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialHomeTest {
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        Home.login(0);
    }

    static search open() {
        return Robolectric.buildActivity(search.class).setup().get();
    }

    static void searchFor(search home, String text) {
        EditText field = home.findViewById(R.id.search_et);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> !shown(home, R.id.progress_layout));
    }

    static boolean shown(search home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myMaterialsListsTheSavedMaterialsOrItsEmptyState() {
        search empty = open();
        assertEquals(0, Home.count(empty.findViewById(R.id.searchList)));
        assertTrue(shown(empty, R.id.empty_material_layout));

        Study_material material = new Study_material();
        material.setId(2);
        material.setTitle("Basic Chemistry");
        material.setDescription("Atoms");
        material.setImage("chemistry.png");
        new StudyMaterialStore(empty).saveMaterial(material);
        search home = open();
        assertEquals(1, Home.count(home.findViewById(R.id.searchList)));
        assertEquals(View.GONE, home.findViewById(R.id.empty_material_layout).getVisibility());
    }

    @Test
    public void exploreListsTheServersMaterialsAndAChipFiltersThem() {
        search home = open();
        ((TabLayout) home.findViewById(R.id.material_tabs)).getTabAt(1).select();
        RecyclerView list = home.findViewById(R.id.searchList);
        Home.waitForItems(list, 3);
        ChipGroup chips = home.findViewById(R.id.keyword_chip_group);
        assertEquals(Arrays.asList("physics", "mechanics", "chemistry", "english", "grammar"), Home.chips(chips));

        chips.getChildAt(2).performClick();
        Home.waitForItems(list, 1);
        assertEquals(Arrays.asList("chemistry"), Home.chips(chips));
        assertTrue(((Chip) chips.getChildAt(0)).isChecked());
    }

    @Test
    public void searchSwitchesToExploreAndShowsItsStates() {
        search home = open();
        RecyclerView list = home.findViewById(R.id.searchList);
        ChipGroup chips = home.findViewById(R.id.keyword_chip_group);
        // Spaces go to the server as underscores; the typed keyword leads the chips, and the
        // server's own spelling of it is left out.
        searchFor(home, " English grammar ");
        assertEquals(1, Home.count(list));
        assertEquals(1, ((TabLayout) home.findViewById(R.id.material_tabs)).getSelectedTabPosition());
        searchFor(home, "Physics");
        assertEquals(1, Home.count(list));
        assertEquals(Arrays.asList("Physics", "mechanics"), Home.chips(chips));

        searchFor(home, "astronomy");
        assertTrue(shown(home, R.id.empty_search));
        // A request that fails (here a keyword the server has no path for) shows the offline
        // state, and Try Again loads the whole list again.
        searchFor(home, "a/b");
        assertTrue(shown(home, R.id.no_internet_connection_layout));
        home.noInternetTryAgain(null);
        Home.waitForItems(list, 3);
        assertEquals(View.GONE, home.findViewById(R.id.no_internet_connection_layout).getVisibility());
    }

    static void syncWallet(search home, String walletId) {
        shadowOf(home).clickMenuItem(R.id.sync_wallet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.sync_with_wallet_id_et);
        field.setText(walletId);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
    }

    @Test
    public void walletSyncStoresTheWalletIdAndBalance() {
        backend.creditWallet(1, 250);
        search home = open();
        PreferencesManager prefs = new PreferencesManager(home);
        syncWallet(home, "W9999");
        TestSupport.dialogWith("No wallet has this ID.");
        assertEquals("0", prefs.getWalletId());

        syncWallet(home, "W1001");
        TestSupport.dialogWith("Do you want to refresh your materials?");
        assertEquals("W1001", prefs.getWalletId());
        assertEquals(250, prefs.getWalletBalance());
    }
}
