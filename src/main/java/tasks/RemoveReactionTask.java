/*
 * Deletes the current user's reaction for the entity a ReactionPanelFragment shows, and shows a
 * toast if that failed; the panel is not reloaded or redrawn here.
 */
package tasks;

import android.os.AsyncTask;
import android.net.Uri;
import android.widget.Toast;

import app.comments.ReactionPanelFragment;
import app.net.ServerRequest;
import app.session.UserSession;

import java.lang.ref.WeakReference;

/**
 * Removes the user's reaction to the panel's entity.
 */
public class RemoveReactionTask extends AsyncTask<Void, Void, String> {
    WeakReference<ReactionPanelFragment> fragmentRef;

    public RemoveReactionTask(WeakReference<ReactionPanelFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ReactionPanelFragment fragment = fragmentRef.get();
            // The DELETE path uses the same user id, encoded tag and entity id as the GET in
            // LoadReactionsTask.
            return ServerRequest.delete("/api/reactions/"
                    + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(fragment.getEntityTag()) + "/" + fragment.getEntityTagId());
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ReactionPanelFragment fragment = fragmentRef.get();
        // Only the "error" marker from the catch, or a body equal to it, shows the toast; no other
        // server answer is checked.
        if (fragment == null || !fragment.isAdded()) return;
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
    }
}
