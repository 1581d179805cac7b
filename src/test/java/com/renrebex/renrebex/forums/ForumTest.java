/*
 * Tests the forum screens against a local backend started before each test. The forum list opens a
 * ForumActivity for a material's id. Inside a forum the tests check the header and members, paged
 * and searchable discussions, posting with and without a photo, and editing and deleting one's own
 * discussion. They also check the unapproved-discussions dialog, where an admin approves or
 * deletes them all and a signed-out reader only sees them. Other tests cover sign-in and
 * membership rules for posting, a search with no matches, a forum that fails to load, requests
 * that finish after their list closed, and a recreated screen.
 */
package com.renrebex.renrebex.forums;

import static com.renrebex.renrebex.forums.ForumTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.forum.ForumActivity;
import com.renrebex.renrebex.activities.forum.ForumListActivity;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import app.discussions.DiscussionsFragment;
import app.discussions.UnapprovedDiscussionsDialog;
import backend.BackendServer;

/** The forum list, a forum with its members and discussions, posting, editing, approval. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    static String text(View row) {
        // Reads a row's discussion text from its ExpandableTextView.
        return ((ExpandableTextView) row.findViewById(R.id.discussion_tv)).getText().toString();
    }

    @Test
    public void forumListOpensTheForumOfADownloadedMaterial() {
        ForumListActivity activity = Robolectric.buildActivity(ForumListActivity.class).setup().get();
        RecyclerView forums = activity.findViewById(R.id.forumRecView);
        // Exactly one forum is listed, the forum of material 1.
        TestSupport.waitFor(() -> forums.getChildCount() == 1);
        assertEquals("Physics 101", ((TextView) forums.getChildAt(0).findViewById(R.id.entityTitleTV)).getText().toString());

        forums.getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the study material id, 1, rather than a forum id.
        assertEquals(1, next.getIntExtra("study_material_id", 0));
    }

    @Test
    public void forumShowsMembersAndDiscussionsThenPagesAndSearches() {
        // The forum's five discussions plus seven copies make twelve: ten on the first page and
        // two on the next.
        addCopies(server, "discussions", 4, "discussion", 7);
        ForumActivity activity = openForum(1);
        DiscussionsFragment list = discussions(activity);
        assertEquals("Physics 101", ((TextView) activity.findViewById(R.id.toolbarTitleTextView)).getText().toString());
        // Three member views fill the horizontal strip.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.HScrollview_linearlayout)).getChildCount());
        // The label counts the two unapproved discussions, ids 6 and 7 in the approval tests.
        assertEquals("Unapproved Discussions(2)", ((Button) activity.findViewById(R.id.unapproved_discussions_btn)).getText().toString());
        assertEquals(10, rows(list));

        scrollToBottom(activity.findViewById(R.id.nestedScrollView));
        TestSupport.waitFor(() -> rows(list) == 12 && settled(list));
        assertTrue(text(row(list, 11)).startsWith("Welcome"));

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("slope", true);
        // Submitting the query "slope" narrows the list to one discussion.
        TestSupport.waitFor(() -> rows(list) == 1 && settled(list));
        assertTrue(text(row(list, 0)).contains("slope"));
    }

    @Test
    public void aNextPageIsAnnouncedAsTheRowsAfterTheOldOnes() {
        addCopies(server, "discussions", 4, "discussion", 7);
        ForumActivity activity = openForum(1);
        DiscussionsFragment list = discussions(activity);
        List<String> inserted = TestSupport.insertions(list(list).getAdapter());
        scrollToBottom(activity.findViewById(R.id.nestedScrollView));
        TestSupport.waitFor(() -> rows(list) == 12 && settled(list) && !inserted.isEmpty());
        // The two rows of the next page are announced after the ten already shown.
        assertEquals("[10+2]", inserted.toString());
    }

    @Test
    public void postDiscussionRefusesEmptyTextAndSendsTextAndPhoto() throws Exception {
        // User 1 is signed in and has downloaded material 1, so the form opens.
        signIn(server, 1);
        download(server, 1, true);
        ForumActivity activity = openForum(1);
        activity.findViewById(R.id.fab).performClick();
        View form = latestDialog().getWindow().getDecorView();
        form.findViewById(R.id.post_discussion_btn).performClick();
        // Posting empty text leaves the form showing: it is refused.
        assertTrue(latestDialog().isShowing());

        ((EditText) form.findViewById(R.id.discussion_et)).setText("Where do forces come from?");
        form.findViewById(R.id.post_discussion_btn).performClick();
        TestSupport.waitFor(() -> server.where("discussions", "discussion", "Where do forces come from?").size() == 1 && settled(discussions(activity)));
        // A post without a photo is stored with image "none".
        assertEquals("none", server.where("discussions", "discussion", "Where do forces come from?").get(0).path("image").asText());

        activity.findViewById(R.id.fab).performClick();
        View photoForm = latestDialog().getWindow().getDecorView();
        photoForm.findViewById(R.id.imageUploadIv).performClick();
        // Menu item 0 starts an activity for a result; its intent is captured so the answer can be
        // sent back to it.
        pickItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content URI is registered with the bytes of a stored server file, so the upload has
        // real image data to read.
        shadowOf(activity.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(server.file("discussion", "slope_diagram.png")));
        // receiveResult hands the picked URI back to the activity, as if the chooser had returned
        // it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) photoForm.findViewById(R.id.discussion_et)).setText("My sketch of the slope");
        photoForm.findViewById(R.id.post_discussion_btn).performClick();
        TestSupport.waitFor(() -> server.where("discussions", "discussion", "My sketch of the slope").size() == 1);
        String image = server.where("discussions", "discussion", "My sketch of the slope").get(0).path("image").asText();
        assertNotEquals("none", image);
        // The stored image name is not "none", and the server holds a file under that name.
        assertNotNull(server.file("discussion", image));
    }

    @Test
    public void authorEditsThenDeletesTheirDiscussion() {
        ForumActivity activity = openForum(1);
        DiscussionsFragment list = discussions(activity);
        row(list, 0).performLongClick();
        // Menu item 0 on the author's own row opens the edit form, filled from the discussion.
        pickItem(0);
        View form = latestDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.discussion_et)).setText("How do I resolve forces on a slope?");
        form.findViewById(R.id.post_discussion_btn).performClick();
        // The edit keeps five rows and leaves the discussion in sub-forum 4.
        TestSupport.waitFor(() -> "How do I resolve forces on a slope?".equals(server.find("discussions", 1).path("discussion").asText()) && settled(list) && rows(list) == 5);
        assertEquals("How do I resolve forces on a slope?", text(row(list, 0)));
        assertEquals(4, server.find("discussions", 1).path("sub_forum_id").asInt());

        row(list, 0).performLongClick();
        // Menu item 1 deletes; after the confirmation the server row is gone and four rows remain.
        pickItem(1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> server.find("discussions", 1) == null && settled(list) && rows(list) == 4);
        assertFalse(text(row(list, 0)).contains("slope?"));
    }

    /** Opens the unapproved discussions from the forum header and waits for their list. */
    static DiscussionsFragment openUnapproved(ForumActivity activity) {
        activity.findViewById(R.id.unapproved_discussions_btn).performClick();
        // The wait needs at least one row, since an empty list also counts as settled.
        TestSupport.waitFor(() -> unapprovedList(activity) != null && settled(unapprovedList(activity)) && rows(unapprovedList(activity)) > 0);
        return unapprovedList(activity);
    }

    static DiscussionsFragment unapprovedList(ForumActivity activity) {
        // Null until the dialog is added; its list is then found by container id.
        UnapprovedDiscussionsDialog dialog = (UnapprovedDiscussionsDialog) activity.getSupportFragmentManager().findFragmentByTag("My  Fragment");
        return dialog == null ? null : (DiscussionsFragment) dialog.getChildFragmentManager().findFragmentById(R.id.frag_layout);
    }

    @Test
    public void adminApprovesAllUnapprovedDiscussions() throws Exception {
        signIn(server, 1);
        ForumActivity activity = openForum(1);
        DiscussionsFragment unapproved = openUnapproved(activity);
        assertEquals(2, rows(unapproved));
        // The signed-in admin sees the buttons that act on all discussions at once.
        assertEquals(View.VISIBLE, unapproved.approvalButtonsLayout.getVisibility());

        unapproved.approvalButtonsLayout.findViewById(R.id.approve_all_button).performClick();
        // The state layout appears once the list has been emptied.
        TestSupport.waitFor(() -> settled(unapproved) && unapproved.getView().findViewById(R.id.stateLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, server.find("discussions", 6).path("approved").asInt());
        assertEquals(1, server.find("discussions", 7).path("approved").asInt());
    }

    @Test
    public void adminDeletesAllUnapprovedDiscussions() throws Exception {
        signIn(server, 1);
        ForumActivity activity = openForum(1);
        DiscussionsFragment unapproved = openUnapproved(activity);

        unapproved.approvalButtonsLayout.findViewById(R.id.delete_all_button).performClick();
        TestSupport.waitFor(() -> settled(unapproved) && unapproved.getView().findViewById(R.id.stateLayout).getVisibility() == View.VISIBLE);
        assertNull(server.find("discussions", 6));
        assertNull(server.find("discussions", 7));
        // Forum 1 keeps its other five discussions.
        assertEquals(5, server.where("discussions", "forum_id", 1).size());
    }

    @Test
    public void approvalRequestsOfAListClosedBeforeTheyStartDoNotCrash() throws Exception {
        signIn(server, 1);
        ForumActivity activity = openForum(1);
        DiscussionsFragment unapproved = openUnapproved(activity);
        // the requests wait until the list is closed
        List<Runnable> requests = new ArrayList<>();
        // From here the async tasks are held, so none runs before the dialog closes.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        unapproved.approvalButtonsLayout.findViewById(R.id.delete_all_button).performClick();
        unapproved.approvalButtonsLayout.findViewById(R.id.approve_all_button).performClick();
        row(unapproved, 0).findViewById(R.id.delete_button).performClick();
        row(unapproved, 0).findViewById(R.id.approve_button).performClick();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("My  Fragment")).dismiss();
        TestSupport.waitFor(() -> unapproved.getContext() == null);

        // Four taps give four held requests: delete all, approve all, delete one and approve one.
        assertEquals(4, requests.size());
        // they run, and their results find no screen
        requests.forEach(Runnable::run);
        // The trivial wait gives the main thread a turn to deliver the results; the test passes if
        // nothing throws.
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void unapprovedDiscussionsStayOpenWhenTheScreenTurns() throws Exception {
        signIn(server, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class).putExtra("study_material_id", 1);
        // The controller is kept so the activity can be recreated later.
        ActivityController<ForumActivity> controller = Robolectric.buildActivity(ForumActivity.class, intent).setup();
        TestSupport.waitFor(() -> discussions(controller.get()) != null && settled(discussions(controller.get())));
        openUnapproved(controller.get());

        // the list the system restores has no progress bar or pagination from its host
        controller.recreate();
        // After recreate, controller.get() returns the new activity, so every lookup goes through
        // it.
        TestSupport.waitFor(() -> unapprovedList(controller.get()) != null && settled(unapprovedList(controller.get())));
    }

    @Test
    public void signedOutReaderSeesUnapprovedDiscussionsWithoutApprovalButtons() throws Exception {
        signIn(server, 0);
        DiscussionsFragment unapproved = openUnapproved(openForum(1));

        assertEquals(2, rows(unapproved));
        assertEquals(View.GONE, unapproved.approvalButtonsLayout.getVisibility());
        // Both the list-wide buttons and each row's approve and delete buttons are hidden.
        assertEquals(View.GONE, row(unapproved, 0).findViewById(R.id.approval_buttons_layout).getVisibility());
    }

    @Test
    public void startingADiscussionNeedsSignInThenMembership() throws Exception {
        signIn(server, 0);
        ForumActivity activity = openForum(1);
        activity.findViewById(R.id.fab).performClick();
        assertEquals("You must login to start a discussion",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        signIn(server, 3);
        // Resetting means the null check below covers only the second attempt.
        ShadowDialog.reset();
        ForumActivity notMember = openForum(1);
        notMember.findViewById(R.id.fab).performClick();
        // A non-member gets a toast instead of the form.
        assertEquals("Only members are allowed to start discussions", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchWithoutMatchesOffersTheWayBack() {
        ForumActivity activity = openForum(1);
        DiscussionsFragment list = discussions(activity);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("zebra", true);
        View state = list.getView().findViewById(R.id.stateLayout);
        TestSupport.waitFor(() -> settled(list) && state.getVisibility() == View.VISIBLE);
        assertEquals("No matching Discussion!", ((TextView) state.findViewById(R.id.titleTextView)).getText().toString());

        state.findViewById(R.id.button).performClick();
        // The button on the empty state clears the query and brings back all five discussions.
        TestSupport.waitFor(() -> settled(list) && rows(list) == 5);
        assertEquals("", ((SearchView) activity.findViewById(R.id.searchView)).getQuery().toString());
    }

    @Test
    public void forumThatCannotLoadOffersTryAgain() {
        // Material 99 gives a forum that fails to load here; the screen shows its error state and
        // hides the forum header.
        Intent intent = new Intent().putExtra("study_material_id", 99);
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        View state = activity.findViewById(R.id.stateLayout);
        TestSupport.waitFor(() -> state.getVisibility() == View.VISIBLE);
        assertEquals("No Internet Connection", ((TextView) state.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.forumHeader).getVisibility());
    }
}
