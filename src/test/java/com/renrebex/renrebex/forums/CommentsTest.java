/*
 * Exercises the comment thread behind a reaction panel, for a forum discussion and for a study
 * material, against a local backend started before each test. Helpers find the panel, open the
 * comments dialog and read the list its adapter holds. settled is the common wait condition: true
 * once the fragment has a view and an adapter and neither progress bar shows. Tests cover paging
 * ten at a time, sorting, posting, replying and deleting, and pages that arrive after a delete or
 * a sort change. They also cover admin badges, reactions with their counts and sign-in and
 * purchase rules, and the full-screen image. Some tests hold async tasks with
 * ShadowPausedAsyncTask.overrideExecutor so that a screen can close before its requests run.
 */
package com.renrebex.renrebex.forums;

import static com.renrebex.renrebex.forums.ForumTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.models.Comment;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapters.CommentAdapter;
import app.comments.CommentsDialogFragment;
import app.comments.CommentsFragment;
import app.comments.ImageDialogFragment;
import app.comments.ReactionPanelFragment;
import app.discussions.DiscussionsFragment;
import backend.BackendServer;

/** Comments (list, page, sort, post, reply, delete), reactions and the full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * The backend started in setUp. Tests add rows to it and read its tables to check what the app
     * sent.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A spinner reports a new selection once, after layout, as on a device. Robolectric's
        // spinner otherwise also reports it at once, and the sort spinner starts its first load
        // twice, so that the second may fetch page 2 before any scroll.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = start();
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the setting is cleared to keep it out
        // of test classes that run later.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A reaction panel as a material screen places it, in a bare host. */
    static ReactionPanelFragment panel(String tag, int id, boolean allowReaction) {
        // The theme is set before setup, because setup runs onCreate, which is where an activity
        // applies its theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        ReactionPanelFragment panel = ReactionPanelFragment.newInstance(tag, id, allowReaction);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // Waiting for the root to become visible lets callers read the counts at once, as the
        // material tests do.
        TestSupport.waitFor(() -> panel.rootView.getVisibility() == View.VISIBLE);
        return panel;
    }

    static String counts(ReactionPanelFragment panel) {
        // Joins likes, dislikes and comments with slashes; for example "1/0/2" means one like, no
        // dislikes and two comments.
        return text(panel.rootView, R.id.likes_tv) + "/" + text(panel.rootView, R.id.dislikes_tv) + "/" + text(panel.rootView, R.id.comments_tv);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the comments from a panel and waits for their first page. */
    static CommentsFragment openComments(ReactionPanelFragment panel) {
        panel.rootView.findViewById(R.id.commentLayout).performClick();
        CommentsFragment[] comments = new CommentsFragment[1];
        TestSupport.waitFor(() -> {
            // The dialog is found by its fragment tag and the comments fragment by its container
            // id. Either lookup may give null until its transaction commits, so both sit inside
            // the wait, and the one-slot array carries the result out of the lambda.
            CommentsDialogFragment dialog = (CommentsDialogFragment) panel.requireActivity().getSupportFragmentManager().findFragmentByTag("My  Fragment");
            comments[0] = dialog == null ? null : (CommentsFragment) dialog.getChildFragmentManager().findFragmentById(R.id.comments_frag_layout);
            return comments[0] != null && settled(comments[0]);
        });
        return comments[0];
    }

    /** The reaction panel of the first discussion row (discussion 1). */
    static ReactionPanelFragment discussionPanel(DiscussionsFragment list) {
        View row = row(list, 0);
        // Waiting for commentLayout in the row gives the row's panel time to be added. Otherwise
        // get() on the empty Optional below would throw.
        TestSupport.waitFor(() -> row.findViewById(R.id.commentLayout) != null);
        return (ReactionPanelFragment) list.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReactionPanelFragment && ((ReactionPanelFragment) f).getEntityTagId() == 1).findFirst().get();
    }

    static CommentsFragment replies(CommentsFragment comments) {
        // The first child CommentsFragment is the open replies list; the result is null when no
        // replies are open.
        return (CommentsFragment) comments.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommentsFragment).findFirst().orElse(null);
    }

    static boolean settled(CommentsFragment comments) {
        // Two progress bars are checked: the one for the first load and the lazy one for later
        // pages.
        return comments.getView() != null && list(comments).getAdapter() != null
                && comments.progressBar.getVisibility() == View.GONE && comments.lazyLoadProgressBar.getVisibility() == View.GONE;
    }

    static ArrayList<Comment> shown(CommentsFragment comments) {
        // Reads the adapter's own list, so removals and appended pages show as soon as the adapter
        // holds them.
        return ((CommentAdapter) list(comments).getAdapter()).comments;
    }

    static int indexOf(CommentsFragment comments, String text) {
        // Returns the index of the first comment whose text matches exactly, or -1 when none does.
        for (int i = 0; i < shown(comments).size(); i++) if (shown(comments).get(i).getComment().equals(text)) return i;
        return -1;
    }

    @Test
    public void discussionCommentsListPageSortPostReplyAndDelete() {
        // Eight copies are added, which gives the discussion the twelve comments noted below.
        addCopies(server, "comments", 2, "comment", 8);
        ReactionPanelFragment panel = discussionPanel(discussions(openForum(1)));
        CommentsFragment comments = openComments(panel);
        // 12 comments, 10 a page
        assertEquals(10, shown(comments).size());
        assertEquals("2 replies", text(row(comments, 0), R.id.comment_replies_tv));

        // Reaching the bottom asks for the next page: 10 + 2 = 12 rows.
        scrollToBottom(comments.getView().findViewById(R.id.nestedScrollView));
        TestSupport.waitFor(() -> settled(comments) && shown(comments).size() == 12);

        ((Spinner) comments.getView().findViewById(R.id.orderBySpinner)).setSelection(0);
        // Choosing order 0 reloads from the first page. "What about friction?" at index 1 marks
        // the new order.
        TestSupport.waitFor(() -> settled(comments) && indexOf(comments, "What about friction?") == 1);

        ((EditText) comments.getView().findViewById(R.id.comment_et)).setText("Draw the free-body diagram first.");
        comments.getView().findViewById(R.id.send_comment).performClick();
        TestSupport.waitFor(() -> settled(comments) && indexOf(comments, "Draw the free-body diagram first.") >= 0);
        // The panel's count goes from 12 to 13 with the new post, without the panel being
        // reopened.
        assertEquals("13", text(panel.rootView, R.id.comments_tv));

        row(comments, 0).findViewById(R.id.comment_reply_tv).performClick();
        // The reply box is in a dialog, so the test waits for its edit text before typing.
        TestSupport.waitFor(() -> latestDialog().findViewById(R.id.comment_reply_et) != null);
        ((EditText) latestDialog().findViewById(R.id.comment_reply_et)).setText("Which way does friction act?");
        latestDialog().findViewById(R.id.comment_reply_btn).performClick();
        // Comment 1 showed "2 replies", so three server rows with comment_id 1 show the new reply
        // was stored.
        TestSupport.waitFor(() -> server.where("comments", "comment_id", 1).size() == 3);
        TestSupport.waitFor(() -> settled(replies(comments)) && indexOf(replies(comments), "Which way does friction act?") >= 0);

        // The index is looked up again because the post changed the rows' positions.
        int mine = indexOf(comments, "Draw the free-body diagram first.");
        row(comments, mine).performLongClick();
        // Menu item 0 deletes the comment; the positive button of the dialog that follows confirms
        // it.
        pickItem(0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row and the server row must both be gone.
        TestSupport.waitFor(() -> indexOf(comments, "Draw the free-body diagram first.") == -1
                && server.where("comments", "comment", "Draw the free-body diagram first.").isEmpty());
    }

    @Test
    public void aNewSortWhileAPageLoadsStartsFromItsFirstPage() {
        addCopies(server, "comments", 2, "comment", 8);
        CommentsFragment comments = openComments(discussionPanel(discussions(openForum(1))));
        // the loads wait until both are asked for: page 2 of the old order, then the new order
        List<Runnable> loads = new ArrayList<>();
        // From here each async task is held in loads instead of running. The page-2 request from
        // the scroll therefore cannot finish before the reload for the new order has started.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        scrollToBottom(comments.getView().findViewById(R.id.nestedScrollView));
        ((Spinner) comments.getView().findViewById(R.id.orderBySpinner)).setSelection(0);
        TestSupport.waitFor(() -> loads.size() == 2);
        // The held tasks run in the order they were asked for: page 2 of the old order, then the
        // new order. The checks show only the new order's first ten rows, with no stale page
        // appended.
        loads.forEach(Runnable::run);

        TestSupport.waitFor(() -> settled(comments));
        assertEquals(10, shown(comments).size());
        assertEquals(1, indexOf(comments, "What about friction?"));
    }

    @Test
    public void aNextPageIsAnnouncedAsTheRowsAfterTheOldOnes() {
        addCopies(server, "comments", 2, "comment", 8);
        CommentsFragment comments = openComments(discussionPanel(discussions(openForum(1))));
        // The expected record "[10+2]" is what the test name describes: the two new rows announced
        // after the ten already shown.
        List<String> inserted = TestSupport.insertions(list(comments).getAdapter());
        scrollToBottom(comments.getView().findViewById(R.id.nestedScrollView));
        TestSupport.waitFor(() -> settled(comments) && shown(comments).size() == 12 && !inserted.isEmpty());
        assertEquals("[10+2]", inserted.toString());
    }

    /** Deletes a comment of the viewer's through its row's menu, until its row has gone. */
    static void deleteOwn(CommentsFragment comments, String text) {
        row(comments, indexOf(comments, text)).performLongClick();
        pickItem(0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> indexOf(comments, text) == -1);
        // Idling for two seconds lets delayed main-thread work after the delete finish before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aDeletedCommentsRowTakenByTheNextPageKeepsNothingOfIt() {
        addCopies(server, "comments", 2, "comment", 8);
        CommentsFragment comments = openComments(discussionPanel(discussions(openForum(1))));
        ((Spinner) comments.getView().findViewById(R.id.orderBySpinner)).setSelection(0);
        TestSupport.waitFor(() -> settled(comments) && indexOf(comments, "What about friction?") == 1);
        // Deleting one of twelve leaves nine rows and eleven on the server. The next page then
        // brings one more, for the ten awaited below, and row 9 is that newcomer.
        deleteOwn(comments, "What about friction?");

        scrollToBottom(comments.getView().findViewById(R.id.nestedScrollView));
        TestSupport.waitFor(() -> settled(comments) && shown(comments).size() == 10);
        // the next page's comment is the admin's: no menu for the viewer
        ShadowDialog.reset();
        // Resetting drops the earlier confirm dialog, so a null latest dialog proves the long
        // click opened none.
        row(comments, 9).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        // nor is the deleted comment's reaction panel kept
        assertFalse(comments.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReactionPanelFragment && ((ReactionPanelFragment) f).getEntityTagId() == 3));
    }

    @Test
    public void deletingTwoOwnCommentsRemovesTheirRows() {
        addCopies(server, "comments", 3, "comment", 1);
        // Comment 4 gets a creation time that puts it last in the newest-first order noted below.
        server.find("comments", 4).put("created_at", "2026-11-12 09:00:00");
        CommentsFragment comments = openComments(discussionPanel(discussions(openForum(1))));
        // newest first: 1, 2, the copy of 3, 3, then 4
        deleteOwn(comments, "What about friction? (1)");
        deleteOwn(comments, "What about friction?");
        // With the copy and comment 3 deleted, the rows are 1, 2 and 4, so row 2 must show comment
        // 4's text.
        assertEquals("Friction acts up the slope when the block slides down.",
                ((ExpandableTextView) row(comments, 2).findViewById(R.id.commentExpandableTextView)).getText().toString());
    }

    @Test
    public void adminBadgeMarksTheForumAdminInCommentsAndReplies() {
        CommentsFragment comments = openComments(discussionPanel(discussions(openForum(1))));
        View first = row(comments, 0);
        // The first comment is by the forum admin.
        assertEquals(View.VISIBLE, first.findViewById(R.id.adminBadge).getVisibility());

        first.findViewById(R.id.comment_replies_toggle_layout).performClick();
        // The toggle opens the replies. Of the two replies, the first is the admin's and the
        // second is not.
        TestSupport.waitFor(() -> replies(comments) != null && settled(replies(comments)) && shown(replies(comments)).size() == 2);
        assertEquals(View.VISIBLE, row(replies(comments), 0).findViewById(R.id.adminBadge).getVisibility());
        assertEquals(View.GONE, row(replies(comments), 1).findViewById(R.id.adminBadge).getVisibility());
    }

    @Test
    public void materialCommentsListAndPost() {
        ReactionPanelFragment panel = panel("STUDY_MATERIAL", 1, true);
        // Material 1 starts with one like, no dislikes and two comments.
        assertEquals("1/0/2", counts(panel));
        CommentsFragment comments = openComments(panel);
        assertEquals("Clear explanations.", shown(comments).get(0).getComment());

        ((EditText) comments.getView().findViewById(R.id.comment_et)).setText("Very useful.");
        comments.getView().findViewById(R.id.send_comment).performClick();
        // A new comment on a material is expected at index 0, at the top.
        TestSupport.waitFor(() -> settled(comments) && indexOf(comments, "Very useful.") == 0);
        assertEquals("3", text(panel.rootView, R.id.comments_tv));
    }

    @Test
    public void aCommentPostedAsTheCommentsCloseDoesNotCrash() {
        ReactionPanelFragment panel = panel("STUDY_MATERIAL", 1, true);
        CommentsFragment comments = openComments(panel);
        // the post waits until the comments are closed
        List<Runnable> posts = new ArrayList<>();
        // The post task is held so it can run only after the dialog is dismissed.
        ShadowPausedAsyncTask.overrideExecutor(posts::add);
        ((EditText) comments.getView().findViewById(R.id.comment_et)).setText("Very useful.");
        comments.getView().findViewById(R.id.send_comment).performClick();
        ((DialogFragment) panel.requireActivity().getSupportFragmentManager().findFragmentByTag("My  Fragment")).dismiss();
        // A null context means the comments fragment has detached from its activity.
        TestSupport.waitFor(() -> comments.getContext() == null);

        // Exactly one task was held: the post.
        assertEquals(1, posts.size());
        // it runs, and its result finds no screen
        posts.forEach(Runnable::run);
        // The trivial wait gives the main thread a turn to deliver the post's result; the test
        // passes as long as nothing throws.
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void likeDislikeAndRemoveReactionWithCounts() {
        ReactionPanelFragment panel = panel("STUDY_MATERIAL", 1, true);
        View dislike = panel.rootView.findViewById(R.id.dislikes_layout);

        // The counts change on the tap itself, so they are checked before the wait for the server,
        // where reaction_type_id 2 is a dislike.
        dislike.performClick();
        assertEquals("0/1/2", counts(panel));
        TestSupport.waitFor(() -> server.where("reactions", "entity_tag", "STUDY_MATERIAL").get(0).path("reaction_type_id").asInt() == 2);

        // Tapping the same reaction again removes it, locally and then on the server.
        dislike.performClick();
        assertEquals("0/0/2", counts(panel));
        TestSupport.waitFor(() -> server.where("reactions", "entity_tag", "STUDY_MATERIAL").isEmpty());

        panel.rootView.findViewById(R.id.likes_layout).performClick();
        TestSupport.waitFor(() -> server.where("reactions", "entity_tag", "STUDY_MATERIAL").size() == 1);
        // A freshly built panel shows one like, so the count comes from the server's stored
        // reaction.
        assertEquals("1/0/2", counts(panel("STUDY_MATERIAL", 1, true)));
    }

    @Test
    public void reactingNeedsSignInThenPurchase() throws Exception {
        signIn(server, 0);
        // The panel built after signIn(server, 0) is expected to answer a tap with a login
        // message.
        ReactionPanelFragment signedOut = panel("STUDY_MATERIAL", 1, true);
        signedOut.rootView.findViewById(R.id.likes_layout).performClick();
        assertEquals("You must login to react", text(latestDialog().getWindow().getDecorView(), android.R.id.message));

        signIn(server, 3);
        // With allowReaction false, a tap shows the purchase toast. The counts and the server keep
        // only the one like already stored.
        ReactionPanelFragment notBought = panel("STUDY_MATERIAL", 1, false);
        notBought.rootView.findViewById(R.id.dislikes_layout).performClick();
        assertEquals("Purchase this material to react!", ShadowToast.getTextOfLatestToast());
        assertEquals("1/0/2", counts(notBought));
        assertEquals(1, server.where("reactions", "entity_tag", "STUDY_MATERIAL").size());
    }

    @Test
    public void tappingADiscussionImageShowsItFullScreen() {
        DiscussionsFragment list = discussions(openForum(1));
        // Row 1 is a discussion with an image.
        ImageView image = row(list, 1).findViewById(R.id.discussion_iv);
        assertEquals(View.VISIBLE, image.getVisibility());
        Drawable drawable = image.getDrawable();

        image.performClick();
        TestSupport.waitFor(() -> list.getChildFragmentManager().findFragmentByTag("My  Fragment") != null);
        ImageDialogFragment dialog = (ImageDialogFragment) list.getChildFragmentManager().findFragmentByTag("My  Fragment");
        TestSupport.waitFor(() -> dialog.getView() != null);
        // assertSame shows the dialog displays the row's own Drawable object, not a newly loaded
        // one.
        assertSame(drawable, ((ImageView) dialog.getView().findViewById(R.id.imageView)).getDrawable());
        assertTrue(dialog.getDialog().isShowing());
    }
}
