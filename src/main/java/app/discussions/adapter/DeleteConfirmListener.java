/*
 * Runs when the user confirms deleting a discussion. It shows the fragment's progress view and
 * starts a delete task for that discussion's id, and the task holds the fragment only through a
 * WeakReference.
 */
package app.discussions.adapter;

import android.content.DialogInterface;
import android.view.View;

import app.discussions.tasks.DeleteDiscussionTask;

import com.renrebex.renrebex.models.Forum.Discussion;

import java.lang.ref.WeakReference;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The adapter supplies the DiscussionsFragment that the task reports back to.
     */
    final DiscussionAdapter adapter;
    final Discussion discussion;

    DeleteConfirmListener(DiscussionAdapter adapter, Discussion discussion) {
        this.adapter = adapter;
        this.discussion = discussion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.fragment.refreshProgress.setVisibility(View.VISIBLE);

        DeleteDiscussionTask deleteDiscussionTask = new DeleteDiscussionTask(new WeakReference<>(adapter.fragment), discussion.getId());
        deleteDiscussionTask.execute();
    }
}
