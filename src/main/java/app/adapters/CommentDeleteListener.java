package app.adapters;

import android.content.DialogInterface;

import com.renrebex.renrebex.models.Comment;

import comments.DeleteCommentTask;

/**
 * Carrying class for comment delete
 * </p>
 * This class is responsible for deletion of the comment upon
 * positive condition being true.
 */

class CommentDeleteListener implements DialogInterface.OnClickListener {

    final CommentAdapter adapter;
    final Comment comment;
    final int position;

    CommentDeleteListener(CommentAdapter adapter, Comment comment, int position) {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The comment is removed from the shared list by identity first, at its position now: an
        // earlier removal may have moved it since the row was bound. The server delete starts last.
        int index = adapter.comments.indexOf(comment);
        adapter.comments.remove(comment);
        adapter.notifyItemRemoved(index);
        new DeleteCommentTask(adapter.host, comment.getId()).execute();
    }
}
