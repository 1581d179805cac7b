/*
 * Sends one DELETE request off the main thread and then, back on the main thread, reports only a
 * network failure. A success or a refusal from the server shows nothing.
 */
package comments;

import android.os.AsyncTask;
import android.widget.Toast;

import app.comments.CommentsFragment;
import app.net.ServerRequest;

/**
 * Deletes a comment, with its replies, on the server. The row is already gone from the list.
 */
public class DeleteCommentTask extends AsyncTask<Void, Void, String> {
    CommentsFragment fragment;
    int commentId;

    public DeleteCommentTask(CommentsFragment fragment, int commentId) {
        this.fragment = fragment;
        this.commentId = commentId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ServerRequest.delete("/api/comments/" + commentId);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Skips the toast once the fragment is detached, because it would then have no context to
        // show it in.
        if (!fragment.isAdded()) return;
        // ServerRequest reports an unreachable server with the string "error"; any other response
        // is not checked.
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
    }
}
