package com.renrebex.renrebex.forums;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.forum.ForumActivity;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.Study_material;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.StudyMaterialStore;
import app.discussions.DiscussionsFragment;
import app.session.UserSession;
import backend.BackendServer;

/** What the forum tests share: signing in as a seeded user, a downloaded material, the forum screen. */
final class ForumTestSupport {
    static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ForumTestSupport() {
    }

    /** The backend with user 2 signed in and material 1 downloaded, where each forum test starts. */
    static BackendServer start() throws Exception {
        BackendServer server = TestSupport.backend();
        signIn(server, 2);
        download(server, 1, true);
        return server;
    }

    /** Signs in as a user of the seed (0 signs out). */
    static void signIn(BackendServer server, int userId) throws Exception {
        UserSession.currentUser = userId == 0 ? null : MAPPER.treeToValue(server.find("users", userId), User.class);
    }

    /** Stores a material of the seed locally for the signed-in user, as its download would. */
    static void download(BackendServer server, int materialId, boolean purchased) throws Exception {
        Study_material material = MAPPER.treeToValue(server.find("materials", materialId), Study_material.class);
        material.setPurchased(purchased ? 1 : 0);
        new StudyMaterialStore(RuntimeEnvironment.getApplication()).saveMaterial(material);
    }

    /** Adds numbered copies of a seed row (its text field ends in " (n)"), enough for a second page. */
    static void addCopies(BackendServer server, String table, int id, String textField, int count) {
        for (int i = 1; i <= count; i++) {
            ObjectNode copy = server.find(table, id).deepCopy();
            copy.remove("id");
            copy.put(textField, copy.path(textField).asText() + " (" + i + ")");
            server.insert(table, copy);
        }
    }

    /** Opens a material's forum as ForumListAdapter does and waits for its discussions. */
    static ForumActivity openForum(int materialId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class)
                .putExtra("study_material_id", materialId).putExtra("title", "Forum");
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> discussions(activity) != null && settled(discussions(activity)));
        return activity;
    }

    static DiscussionsFragment discussions(ForumActivity activity) {
        Fragment forum = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        return forum == null ? null
                : (DiscussionsFragment) forum.getChildFragmentManager().findFragmentById(R.id.approved_discussions_fragment_layout);
    }

    /** A discussion list with no request in flight. */
    static boolean settled(DiscussionsFragment fragment) {
        return fragment.getView() != null && list(fragment).getAdapter() != null
                && fragment.loadingProgress.getVisibility() == View.GONE
                && fragment.refreshProgress.getVisibility() == View.GONE;
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(fragment instanceof DiscussionsFragment ? R.id.discussions_recView : R.id.comments_recView);
    }

    static int rows(Fragment fragment) {
        return list(fragment).getAdapter().getItemCount();
    }

    /** The row view at an adapter position, once laid out. */
    static View row(Fragment fragment, int position) {
        TestSupport.waitFor(() -> list(fragment).findViewHolderForAdapterPosition(position) != null);
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the very bottom, where the lists load their next page. */
    static void scrollToBottom(NestedScrollView scroll) {
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Picks an entry of the latest item dialog. */
    static void pickItem(int position) {
        ListView items = latestDialog().getListView();
        items.performItemClick(null, position, position);
    }
}
