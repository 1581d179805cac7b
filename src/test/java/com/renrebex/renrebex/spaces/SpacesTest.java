/*
 * Runs the study-space screens under Robolectric against BackendServer, checking browsing, search,
 * saving a space for offline use, the refresh menu, special codes and exam codes. setUp takes the
 * server from TestSupport, clears the logged-in user and grants storage and camera permissions, so
 * each test starts logged out unless it calls logIn. The helpers at the bottom build activities
 * from intents, drive menu items and their dialogs, and wait with TestSupport.waitFor until a
 * progress bar hides or a new dialog or activity appears. Several tests first change backend rows
 * or the local stores, then let a screen act and read both sides.
 */
package com.renrebex.renrebex.spaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.space.SpaceListActivity;
import com.renrebex.renrebex.activities.study_material.CBT;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.StudySpace;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_file;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.database.StudyMaterialStore;
import app.db.StudySpaceRepository;
import app.db.UserRepository;
import app.session.UserSession;
import backend.BackendServer;

/** Study spaces from the app's home screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SpacesTest {
    /**
     * The application context, used for the local repositories and for string lookups.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set again in setUp; tests add rows, codes and purchases through it and read them back
     * directly.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        // The session user is a static field, so it is cleared here to keep one test's login from
        // reaching the next.
        UserSession.currentUser = null;
        // The shadow application grants these, so the app's permission checks pass without any
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void spaceScreenShowsSubSpacesAndMaterialsAndOpensThem() {
        // deepCopy leaves the seed row of material 2 untouched; the copy keeps its own id 10
        // because BackendServer.insert only assigns an id to rows that have none.
        ObjectNode material = server.find("materials", 2).deepCopy();
        material.put("id", 10);
        material.put("study_space_id", 1);
        material.put("title", "Science Basics");
        server.insert("materials", material);

        // loaded waits for the progress bar to hide, so the sections below are already filled in.
        SpaceDetailActivity activity = loaded(space("EXPLORE", 1));
        assertEquals("Sciences", text(activity, R.id.spaceTitleTextView));
        // row fails here if the sub-space section is not VISIBLE before counting its children.
        LinearLayout spaces = row(activity, R.id.include_space_HScrollview);
        assertEquals(2, spaces.getChildCount());
        LinearLayout materials = row(activity, R.id.include_material_HScrollview);
        assertEquals(1, materials.getChildCount());

        spaces.getChildAt(0).performClick();
        // getNextStartedActivity takes the intent off the queue, so the later call after the
        // material click sees only the material's intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("spaceID", 0));
        assertEquals("EXPLORE", opened.getStringExtra("mode"));

        materials.getChildAt(0).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialDetail.class.getName(), opened.getComponent().getClassName());
        // The material arrives serialized inside the Bundle extra "BUNDLE", with its admin user
        // included.
        Study_material sent = (Study_material) opened.getBundleExtra("BUNDLE").getSerializable("material");
        assertEquals("Science Basics", sent.getTitle());
        assertEquals("Bayo", sent.getAdmin().getFirstName());
    }

    @Test
    public void searchListsMatchesThenNoResultsThenNoInternet() {
        // space leaves the spaceID extra out for 0, so this opens the explore screen with no space
        // id.
        SpaceDetailActivity activity = loaded(space("EXPLORE", 0));
        assertEquals(2, row(activity, R.id.include_space_HScrollview).getChildCount());

        // search submits the query and then waits for the progress bar, like loaded.
        search(activity, "mechanics");
        LinearLayout spaces = row(activity, R.id.include_space_HScrollview);
        assertEquals(1, spaces.getChildCount());
        assertEquals("Physics", ((TextView) spaces.getChildAt(0).findViewById(R.id.item_title_tv)).getText().toString());
        assertEquals("Physics 101", ((TextView) row(activity, R.id.include_material_HScrollview).getChildAt(0)
                .findViewById(R.id.item_title_tv)).getText().toString());

        // This query's match is shown in the materials RecyclerView rather than in the horizontal
        // rows.
        search(activity, "grammar");
        RecyclerView found = activity.findViewById(R.id.materialsRecView);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getItemCount());

        // With no match, the state layout shows and both the RecyclerView and the material row are
        // hidden.
        search(activity, "zzz");
        View state = activity.findViewById(R.id.stateLayout);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(activity.getString(R.string.no_search_result_title), text(activity, R.id.titleTextView));
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.include_material_HScrollview).getVisibility());

        ProxySelector direct = ProxySelector.getDefault();
        // Sends every connection through an HTTP proxy on localhost port 1; the assertions after
        // the search expect that request to fail and the no-connection state to show.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            search(activity, "physics");
        } finally {
            // Restored in finally, so requests in later steps and later tests reach the backend
            // again even when search throws.
            ProxySelector.setDefault(direct);
        }
        assertEquals("No Internet Connection!", text(activity, R.id.titleTextView));
        Button tryAgain = state.findViewById(R.id.button);
        assertEquals("Try Again", tryAgain.getText().toString().trim());
        // With the default selector back, pressing Try Again loads again; the state layout must
        // hide and one sub-space row must show.
        tryAgain.performClick();
        waitLoaded(activity);
        assertEquals(View.GONE, state.getVisibility());
        assertEquals(1, row(activity, R.id.include_space_HScrollview).getChildCount());
    }

    @Test
    public void spaceListSearchesAndOpensASpace() {
        // An empty space list for space 0 in EXPLORE mode, passed the way spaceList bundles it.
        SpaceListActivity list = spaceList(new ArrayList<>(), 0);
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("chem", false);
        // setQuery with submit false still starts a search, since the list reacts to the typed
        // text alone; the test waits for its progress bar.
        TestSupport.waitFor(() -> list.progressBar.getVisibility() == View.GONE);
        RecyclerView recycler = list.findViewById(R.id.spacesRecView);
        assertEquals(1, recycler.getAdapter().getItemCount());

        // firstItem forces a layout pass, because without one the RecyclerView has no child views
        // to click.
        View card = firstItem(recycler);
        assertEquals("Chemistry", ((TextView) card.findViewById(R.id.space_title_tv)).getText().toString());
        card.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(SpaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("spaceID", 0));
        assertEquals("EXPLORE", opened.getStringExtra("mode"));
    }

    @Test
    public void savedSpaceStaysOfflineUntilDeleted() {
        SpaceDetailActivity home = space(null, 0);
        // Nothing is saved yet, so the home screen shows its empty state.
        assertEquals(context.getString(R.string.empty_state_home_title), text(home, R.id.titleTextView));

        SpaceDetailActivity online = loaded(space("EXPLORE", 1));
        StudySpaceRepository repository = new StudySpaceRepository(context);
        online.findViewById(R.id.saveButton).performClick();
        // Saving finishes in the background; the test waits until both space 1 and its sub-space 3
        // are in the local repository.
        TestSupport.waitFor(() -> repository.hasStudySpace(1) && repository.hasStudySpace(3));
        assertEquals(View.VISIBLE, online.findViewById(R.id.deleteView).getVisibility());
        // The admin user of the saved space is stored locally as well, under user id 1.
        assertEquals("Ada", new UserRepository(context).getUser(1).getFirstName());

        // Rebuilt with no extras, the home screen now lists the one saved space instead of the
        // empty state.
        home = space(null, 0);
        LinearLayout spaces = row(home, R.id.include_space_HScrollview);
        assertEquals(1, spaces.getChildCount());
        assertEquals("Sciences", ((TextView) spaces.getChildAt(0).findViewById(R.id.item_title_tv)).getText().toString());

        // No mode with space 1 shows the saved copy, with its two sub-spaces.
        SpaceDetailActivity saved = space(null, 1);
        assertEquals("Sciences", text(saved, R.id.spaceTitleTextView));
        assertEquals(2, row(saved, R.id.include_space_HScrollview).getChildCount());
        saved.findViewById(R.id.deleteView).performClick();
        // Deleting removes space 1 and sub-space 2 from the repository, again in the background.
        TestSupport.waitFor(() -> !repository.hasStudySpace(1) && !repository.hasStudySpace(2));
        // the deleted space is no longer shown as saved
        assertEquals(View.GONE, saved.findViewById(R.id.deleteView).getVisibility());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.saveButton).getVisibility());
        Intent next = shadowOf(saved).getNextStartedActivity();
        assertEquals(SpaceDetailActivity.class.getName(), next.getComponent().getClassName());
        // 0 here means either a spaceID of 0 or no spaceID extra, since 0 is also the default
        // passed to getIntExtra.
        assertEquals(0, next.getIntExtra("spaceID", 0));
    }

    @Test
    public void savedSpaceChangedOnlineIsSavedAgain() {
        StudySpace old = new StudySpace();
        old.setId(1);
        old.setTitle("Old title");
        old.setDescription("");
        old.setImage("");
        // This timestamp makes the stored copy older than the backend's row, so loading space 1
        // online must overwrite both title and timestamp.
        old.setUpdated_at("2000-01-01 00:00:00");
        new StudySpaceRepository(context).saveStudySpace(old);

        loaded(space("EXPLORE", 1));
        StudySpace stored = new StudySpaceRepository(context).getStudySpace(1);
        assertEquals("Sciences", stored.getTitle());
        assertEquals("2026-11-02 10:00:00", stored.getUpdated_at());
    }

    @Test
    public void refreshReplacesLocalCopiesWithTheUsersMaterials() throws Exception {
        logIn(1);
        // The redeem route is then called over plain HTTP, which gives material 1 to the user on
        // the backend without going through the dialog.
        server.addSpecialCode("SC-7", 1);
        get("/api/study_material/special_code/process3/1/SC-7");
        // An outdated local copy of material 1, filed under space 2, which the refresh must
        // replace.
        Study_material outdated = new Study_material();
        outdated.setId(1);
        outdated.setTitle("Old title");
        outdated.setDescription("");
        outdated.setImage("");
        outdated.setStudy_space_id(2);
        new StudyMaterialStore(context).saveMaterial(outdated);
        // A locally saved space 9, which the refresh must drop.
        StudySpace gone = new StudySpace();
        gone.setId(9);
        gone.setTitle("Gone");
        gone.setDescription("");
        gone.setImage("");
        gone.setUpdated_at("");
        new StudySpaceRepository(context).saveStudySpace(gone);

        SpaceDetailActivity home = space(null, 0);
        assertTrue(shadowOf(home).clickMenuItem(R.id.refresh));
        // The refresh menu asks for confirmation first; only the positive button starts it.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refresh signals that it is done by starting an activity, so the test waits for that
        // intent.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        // After refresh, space 0 holds only the user's material, with the backend's title and
        // marked as purchased.
        List<Study_material> materials = new StudyMaterialStore(context).getMaterialsInSpace(0);
        assertEquals(1, materials.size());
        assertEquals("Physics 101", materials.get(0).getTitle());
        assertEquals(1, materials.get(0).getPurchased());
        StudySpaceRepository repository = new StudySpaceRepository(context);
        assertTrue(repository.hasStudySpace(1) && repository.hasStudySpace(2));
        assertFalse(repository.hasStudySpace(9));
    }

    @Test
    public void refreshTheAppCannotReadKeepsTheLocalCopies() throws Exception {
        logIn(1);
        server.addPurchase(1, 1);
        // The price becomes the text "free" in place of the seed value; after refresh, the file
        // saved locally for material 1 must still be there.
        server.find("materials", 1).put("price", "free");
        Study_material_file notes = new Study_material_file();
        notes.setId(6);
        notes.setStudy_material_id(1);
        notes.setTitle("Lecture notes");
        notes.setFile_format("FILE");
        notes.setLink("notes.pdf");
        notes.setImage("");
        notes.setUpdated_at("2026-11-10 09:00:00");
        new StudyMaterialStore(context).saveFiles(new ArrayList<>(List.of(notes)));

        SpaceDetailActivity home = space(null, 0);
        assertTrue(shadowOf(home).clickMenuItem(R.id.refresh));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        // hasFiles takes the material id as text.
        assertTrue(new StudyMaterialStore(context).hasFiles("1"));
    }

    @Test
    public void specialCodeIsRefusedUntilAddedThenRedeemed() {
        logIn(1);
        SpaceDetailActivity home = space(null, 0);
        // The code is not known yet, so the answer alert carries the invalid-code message.
        submitSpecialCode(home, "SC-100");
        assertEquals("Invalid special code.", message(latestAlert()));

        server.addSpecialCode("SC-100", 1);
        submitSpecialCode(home, "SC-100");
        // Once the code is added, the same submission gets an offer alert whose positive button is
        // Purchase.
        AlertDialog offer = latestAlert();
        Button purchase = offer.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase", purchase.getText().toString());
        purchase.performClick();
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SpaceDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The purchase is recorded both in the local store and as exactly one purchases row for
        // user 1 on the backend.
        assertTrue(new StudyMaterialStore(context).getPurchasedMaterialIds().contains(1));
        assertEquals(1, server.where("purchases", "user_id", 1).size());
    }

    @Test
    public void specialCodeAsksToLogInAndServesOneUserOnly() throws Exception {
        // Nobody is logged in, so the answer alert offers Login instead of Purchase.
        server.addSpecialCode("SC-200", 2);
        SpaceDetailActivity home = space(null, 0);
        submitSpecialCode(home, "SC-200");
        Button login = latestAlert().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Login", login.getText().toString());
        login.performClick();
        // Idling the main looper runs the pending work, so the LoginActivity start is recorded
        // before the test reads it.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        get("/api/study_material/special_code/process3/1/SC-200");
        // The direct request above has already redeemed SC-200, so user 2 is told the code is used
        // and gets no purchase row.
        logIn(2);
        submitSpecialCode(home, "SC-200");
        assertEquals("This special code has already been used.", message(latestAlert()));
        assertTrue(server.where("purchases", "user_id", 2).isEmpty());
    }

    @Test
    public void getExamStartsTheExam() {
        SpaceDetailActivity home = space(null, 0);
        // getExam waits for the screen to start an activity, which must be CBT with correctionMode
        // false.
        getExam(home, "PHY-T1");
        Intent cbt = shadowOf(home).getNextStartedActivity();
        assertEquals(CBT.class.getName(), cbt.getComponent().getClassName());
        assertFalse(cbt.getBooleanExtra("correctionMode", true));
        // The exam's data is read from static StudyMaterialState fields, which the screen fills
        // before starting CBT.
        assertEquals(List.of("Mechanics test"), StudyMaterialState.keywordList);
        assertEquals("1800000", StudyMaterialState.keywords[1]);
        assertEquals(3, StudyMaterialState.questionGroups.get(0).size());
    }

    @Test
    public void savedExamCopyCanBeContinued() {
        getExam(space(null, 0), "PHY-T1");
        // The duration changes to 5000 before the exam is written to storage, and the in-memory
        // exam is then cleared, so the resume has to read the saved copy.
        StudyMaterialState.studyMaterialExam.setDuration(5000);
        Serializer.serializeExamObject(context);
        StudyMaterialState.studyMaterialExam = null;

        SpaceDetailActivity home = space(null, 0);
        // enterExamCode does not wait for an activity, because a saved copy makes the screen ask
        // first.
        enterExamCode(home, "PHY-T1");
        AlertDialog resume = latestAlert();
        assertTrue(message(resume).contains("uncompleted copy"));
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CBT.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // keywords[1] holds the resumed copy's duration: 5000 here, where a fresh exam gave
        // 1800000.
        assertEquals("5000", StudyMaterialState.keywords[1]);
    }

    // ---- helpers ----

    static SpaceDetailActivity space(String mode, int spaceId) {
        // Each extra is added only when given, so null mode and spaceId 0 build the bare home
        // screen that several tests open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceDetailActivity.class);
        if (mode != null) intent.putExtra("mode", mode);
        if (spaceId != 0) intent.putExtra("spaceID", spaceId);
        // setup runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(SpaceDetailActivity.class, intent).setup().get();
    }

    static SpaceDetailActivity loaded(SpaceDetailActivity activity) {
        waitLoaded(activity);
        return activity;
    }

    static void waitLoaded(SpaceDetailActivity activity) {
        // Polls the activity's progressBar field, which each load hides once it finishes.
        TestSupport.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
    }

    /**
     * The list screen reads its spaces, mode and space id from one Bundle under the extra
     * "BUNDLE".
     */
    static SpaceListActivity spaceList(ArrayList<StudySpace> spaces, int spaceId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("spaces", spaces);
        bundle.putString("mode", "EXPLORE");
        bundle.putInt("spaceID", spaceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceListActivity.class).putExtra("BUNDLE", bundle);
        return Robolectric.buildActivity(SpaceListActivity.class, intent).setup().get();
    }

    static void search(SpaceDetailActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, true);
        waitLoaded(activity);
    }

    /**
     * clickMenuItem returns false when no item handles the id, which the assertTrue turns into a
     * test failure.
     */
    static void submitSpecialCode(SpaceDetailActivity activity, String code) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.special_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.special_code_et)).setText(code);
        // The Submit button is found by its text anywhere in the dialog window's view tree.
        button(dialog.getWindow().getDecorView(), "Submit").performClick();
        // Waits for a different dialog than the input one and for it to be showing, so latestAlert
        // then returns the answer.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    static void getExam(SpaceDetailActivity activity, String code) {
        // Waits for the started activity; enterExamCode alone is used where an alert comes first.
        enterExamCode(activity, code);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    static void enterExamCode(SpaceDetailActivity activity, String code) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.get_exam));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.exam_id_et)).setText(code);
        button(dialog.getWindow().getDecorView(), "Get Exam").performClick();
    }

    static void logIn(int id) {
        // Only id, first name and an empty picture are set on the session user, which is all these
        // tests need.
        User user = new User();
        user.setId(id);
        user.setFirstName("User" + id);
        user.setPic("");
        UserSession.currentUser = user;
    }

    /**
     * A plain GET to the backend's base_url; reading the whole body waits for the route to finish,
     * and an error status makes getInputStream throw an IOException that fails the test.
     */
    static void get(String path) throws IOException {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.getInputStream().readAllBytes();
    }

    static AlertDialog latestAlert() {
        // The cast fails with ClassCastException if the latest dialog is not an appcompat
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // android.R.id.message is the platform's message TextView inside an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static LinearLayout row(Activity activity, int sectionId) {
        View section = activity.findViewById(sectionId);
        // A hidden section fails here, rather than having its old children counted.
        assertEquals(View.VISIBLE, section.getVisibility());
        return section.findViewById(R.id.HScrollview_linearlayout);
    }

    static View firstItem(RecyclerView recycler) {
        // A fixed 1080 by 1920 measure and layout pass makes the RecyclerView create and bind its
        // visible rows, so child 0 exists.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View child = recycler.getChildAt(0);
        assertNotNull(child);
        return child;
    }

    static Button button(View root, String text) {
        // A depth-first search through the tree for a Button whose trimmed text matches; it
        // returns the first match in child order and null when nothing matches.
        if (root instanceof Button && ((Button) root).getText().toString().trim().equals(text)) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
