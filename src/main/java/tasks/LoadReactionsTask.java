package tasks;

import android.os.AsyncTask;
import android.net.Uri;

import com.renrebex.renrebex.R;

import app.comments.ReactionPanelFragment;
import app.session.ReactionType;
import app.session.UserSession;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the like, dislike and comment counts of the panel's entity and the user's own reaction,
 * then redraws the panel.
 */
public class LoadReactionsTask extends AsyncTask<Void, Void, JSONObject> {
    WeakReference<ReactionPanelFragment> activityRef;

    public LoadReactionsTask(WeakReference<ReactionPanelFragment> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            ReactionPanelFragment fragment = activityRef.get();
            String url = fragment.getResources().getString(R.string.base_url) + "/api/reactions/"
                    + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(fragment.getEntityTag()) + "/" + fragment.getEntityTagId();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String row;
            while ((row = in.readLine()) != null) {
                response.append(row);
            }
            JSONObject responseObject = new JSONObject(response.toString().trim());
            return responseObject.getBoolean("success") ? responseObject.getJSONObject("data") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        super.onPostExecute(data);
        ReactionPanelFragment fragment = activityRef.get();
        if (data == null || fragment == null || !fragment.isAdded()) return;
        fragment.setLikesCount(data.optInt("likes_count"));
        fragment.setDislikesCount(data.optInt("dislikes_count"));
        fragment.setCommentsCount(data.optInt("comments_count"));
        JSONObject userReaction = data.optJSONObject("user_reaction");
        fragment.setUserReaction(userReaction == null ? "NONE" : ReactionType.parseReactionType(userReaction));
        fragment.updateReactionViews();
    }
}
