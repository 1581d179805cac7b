/*
 * Fetches the reaction data for the panel's entity and the current user, copies the counts and the
 * user's own reaction into the ReactionPanelFragment, and asks it to redraw. An error or a false
 * "success" gives null, and the panel is then left as it was.
 */
package tasks;

import android.os.AsyncTask;
import android.net.Uri;

import app.comments.ReactionPanelFragment;
import app.net.ServerRequest;
import app.session.ReactionType;
import app.session.UserSession;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Reads the like, dislike and comment counts of the panel's entity and the user's own reaction,
 * then redraws the panel.
 */
public class LoadReactionsTask extends AsyncTask<Void, Void, JSONObject> {
    WeakReference<ReactionPanelFragment> fragmentRef;

    public LoadReactionsTask(WeakReference<ReactionPanelFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            ReactionPanelFragment fragment = fragmentRef.get();
            // The path holds the user id (0 when logged out), the encoded entity tag and the
            // entity id.
            JSONObject responseObject = new JSONObject(ServerRequest.get("/api/reactions/"
                    + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(fragment.getEntityTag()) + "/" + fragment.getEntityTagId(), 5000));
            return responseObject.getBoolean("success") ? responseObject.getJSONObject("data") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        super.onPostExecute(data);
        ReactionPanelFragment fragment = fragmentRef.get();
        if (data == null || fragment == null || !fragment.isAdded()) return;
        // optInt gives 0 for a missing or non-numeric count, so a partial answer still draws.
        fragment.setLikesCount(data.optInt("likes_count"));
        fragment.setDislikesCount(data.optInt("dislikes_count"));
        fragment.setCommentsCount(data.optInt("comments_count"));
        JSONObject userReaction = data.optJSONObject("user_reaction");
        // A missing user_reaction object means the user has not reacted, which is shown as "NONE";
        // otherwise ReactionType reads the reaction from the object.
        fragment.setUserReaction(userReaction == null ? "NONE" : ReactionType.parseReactionType(userReaction));
        fragment.updateReactionViews();
    }
}
