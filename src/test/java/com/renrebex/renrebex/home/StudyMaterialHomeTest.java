/*
 * Tests the `search` activity under Robolectric against the backend that TestSupport returns, with
 * a login made before each test. Helpers build the activity, type a query and wait for the
 * progress layout to hide, open option-menu dialogs, and press dialog buttons found by their text.
 * Tests then check list counts, the empty, no-result and offline layouts, keyword chips, started
 * activities and stored preferences. Data saved through StudyMaterialStore only shows up in an
 * activity opened after the save, so several tests open the activity a second time.
 */
package com.renrebex.renrebex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.home.search;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.models.material.Study_material;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.database.StudyMaterialStore;
import backend.BackendServer;

/**
 * The study-material home: My Materials, Explore with keyword chips, search and its materials'
 * detail, special codes, exams by code, wallet sync.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialHomeTest {
    /**
     * Set in setUp before each test; tests add special codes or wallet credit to it before they
     * act.
     */
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Runs before any activity is built, so each activity opened in a test starts with this
        // login; the special-code test replaces it with login(1) before opening.
        Home.login(0);
    }

    static search open() {
        // setup() takes the activity through create, start and resume, so its views and option
        // menu exist when this returns.
        return Robolectric.buildActivity(search.class).setup().get();
    }

    static void searchFor(search home, String text) {
        EditText field = home.findViewById(R.id.search_et);
        field.setText(text);
        // Sends the keyboard's search action to the field, which triggers the activity's editor
        // listener just as the search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress layout hides once the request ends, whether it found results, nothing, or
        // failed, so every outcome can be checked after this returns.
        TestSupport.waitFor(() -> !shown(home, R.id.progress_layout));
    }

    static boolean shown(search home, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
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
        // The material is saved after the first activity has already loaded its list, so a second
        // activity is opened to read it.
        new StudyMaterialStore(empty).saveMaterial(material);
        search home = open();
        assertEquals(1, Home.count(home.findViewById(R.id.searchList)));
        // GONE rather than merely not visible: the empty layout takes no space once a material is
        // listed.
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

        // The third chip is "chemistry"; clicking it narrows the list to one material and leaves
        // only that chip, shown checked.
        chips.getChildAt(2).performClick();
        Home.waitForItems(list, 1);
        assertEquals(Arrays.asList("chemistry"), Home.chips(chips));
        assertTrue(((Chip) chips.getChildAt(0)).isChecked());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the intent but does not start the activity, so the detail screen is
        // built from the intent the row click started.
        MaterialDetail detail = Robolectric.buildActivity(MaterialDetail.class, TestSupport.started(home)).setup().get();
        assertEquals("Bayo Adeyemi", ((TextView) detail.findViewById(R.id.profileNameTextView)).getText().toString());
    }

    @Test
    public void specialCodeIsRefusedUntilAddedThenRedeemed() {
        Home.login(1);
        search home = open();
        submitSpecialCode(home, "SC-100");
        // An unknown code gets a dialog carrying the refusal message.
        assertEquals("Invalid special code.", message(TestSupport.dialogWith("Invalid")));

        // Links the code to material 1. That is why the offer dialog names Physics 101 and why id
        // 1 later appears among the purchased ids.
        backend.addSpecialCode("SC-100", 1);
        submitSpecialCode(home, "SC-100");
        AlertDialog offer = (AlertDialog) TestSupport.dialogWith("Physics 101");
        // Accepting the offer opens the space screen and records the material as purchased in the
        // local store.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SpaceDetailActivity.class.getName(), TestSupport.started(home).getComponent().getClassName());
        assertTrue(new StudyMaterialStore(home).getPurchasedMaterialIds().contains(1));
    }

    @Test
    public void getExamStartsTheExamOrShowsWhyNot() {
        search home = open();
        getExam(home, "NO-SUCH");
        // The reply is asynchronous, so the test polls the latest toast text instead of reading it
        // once.
        TestSupport.waitFor(() -> "No exam has this code.".equals(ShadowToast.getTextOfLatestToast()));

        getExam(home, "PHY-T1");
        assertEquals(CBT.class.getName(), TestSupport.started(home).getComponent().getClassName());
        // The exam's title becomes the first entry of the static keyword list that the exam screen
        // reads.
        assertEquals("Mechanics test", StudyMaterialState.keywordList.get(0));
    }

    static void submitSpecialCode(search home, String code) {
        // Selects the menu item as a user would; the dialog it opens is then the latest one the
        // shadow has recorded.
        shadowOf(home).clickMenuItem(R.id.special_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.special_code_et)).setText(code);
        press(dialog, "Submit");
    }

    static void getExam(search home, String code) {
        shadowOf(home).clickMenuItem(R.id.get_exam);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.exam_id_et)).setText(code);
        press(dialog, "Get Exam");
    }

    static void press(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // TextView matches text ignoring case and by containment, so the first view in traversal
        // order whose text contains the label is clicked. If none matches, get(0) throws.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the view an AlertDialog uses for its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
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
        // A search moves the screen to the Explore tab (index 1) even when it was started from My
        // Materials.
        assertEquals(1, ((TabLayout) home.findViewById(R.id.material_tabs)).getSelectedTabPosition());
        searchFor(home, "Physics");
        assertEquals(1, Home.count(list));
        assertEquals(Arrays.asList("Physics", "mechanics"), Home.chips(chips));

        searchFor(home, "astronomy");
        // A query with no matches shows the no-result layout rather than the offline one.
        assertTrue(shown(home, R.id.empty_search));
        // A request that fails (here a keyword the server has no path for) shows the offline
        // state, and Try Again loads the whole list again.
        searchFor(home, "a/b");
        assertTrue(shown(home, R.id.no_internet_connection_layout));
        // Called directly with a null view, as the method's view argument is not needed to reload.
        home.noInternetTryAgain(null);
        // Try Again reloads the unfiltered list, which holds three materials.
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
        // An unknown wallet ID leaves the stored ID at "0".
        TestSupport.dialogWith("No wallet has this ID.");
        assertEquals("0", prefs.getWalletId());

        syncWallet(home, "W1001");
        TestSupport.dialogWith("Do you want to refresh your materials?");
        assertEquals("W1001", prefs.getWalletId());
        // A known ID stores both the ID and the balance of 250 credited before the activity
        // opened.
        assertEquals(250, prefs.getWalletBalance());
    }
}
