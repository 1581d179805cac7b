/*
 * Posts one reaction of the current user for the entity that a ReactionPanelFragment shows, and
 * shows a toast if the request failed. The fragment is held through a weak reference and is read
 * on the background thread for its entity tag and id.
 */
package tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import app.comments.ReactionPanelFragment;
import app.net.ServerRequest;
import app.session.UserSession;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the user's reaction (LIKE or DISLIKE) to the panel's entity, in place of any earlier one.
 */
public class AddReactionTask extends AsyncTask<Void, Void, String> {
    WeakReference<ReactionPanelFragment> fragmentRef;
    String reaction;

    public AddReactionTask(WeakReference<ReactionPanelFragment> fragmentRef, String reaction) {
        this.fragmentRef = fragmentRef;
        this.reaction = reaction;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ReactionPanelFragment fragment = fragmentRef.get();
            // The form sends the entity tag and id, the user id (0 when logged out) and the
            // reaction text as given.
            Map<String, String> values = new HashMap<>();
            values.put("entity_tag", fragment.getEntityTag());
            values.put("entity_tag_id", String.valueOf(fragment.getEntityTagId()));
            values.put("user_id", String.valueOf(UserSession.getUserIdOrDefault(0)));
            values.put("reaction", reaction);
            return ServerRequest.post("/api/reactions", values);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, including one from a fragment that is already gone, becomes the
            // "error" marker.
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ReactionPanelFragment fragment = fragmentRef.get();
        // No toast once the fragment is collected or detached, because the toast needs its
        // context.
        if (fragment == null || !fragment.isAdded()) return;
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
    }
}
