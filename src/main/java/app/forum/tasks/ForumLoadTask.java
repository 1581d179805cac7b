/*
 * Fetches the forum for the session user, using the fragment's study material and forum ids. The
 * reply is parsed into a Forum on the background thread and kept in a field; on the main thread it
 * is handed to the fragment, which then shows it. Any failure ends in the fragment's no-internet
 * state.
 */
package app.forum.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.models.Forum.Forum;

import app.discussions.ForumFragment;
import app.net.ServerRequest;
import app.session.UserSession;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Loads the fragment's forum (by forum id, or by study material id when that is 0) with its
 * sub-forums, first page of approved discussions, first page of members and unapproved count.
 */
public class ForumLoadTask extends AsyncTask<Void, Void, String> {
    WeakReference<ForumFragment> fragmentRef;
    Forum forum;

    public ForumLoadTask(WeakReference<ForumFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ForumFragment fragment = fragmentRef.get();
            // The fragment is read here on the background thread; if it is gone, the exception is
            // caught and the result is "error".
            JSONObject responseObject = new JSONObject(ServerRequest.get("/api/forums/"
                    + UserSession.getUserIdOrDefault(0) + "/" + fragment.getStudyMaterialId() + "/" + fragment.getForumId()));
            // A refused reply, an unparseable one, or the "error" string (which JSONObject can't
            // parse) all end in "error".
            if (!responseObject.getBoolean("success")) return "error";
            ObjectMapper mapper = new ObjectMapper();
            // Unknown properties are ignored, so extra fields in the server's forum object don't
            // make parsing fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The parsed forum waits in the field until onPostExecute, so the fragment is changed
            // only on the main thread.
            forum = mapper.readValue(responseObject.getJSONObject("data").getJSONObject("forum").toString(), Forum.class);
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ForumFragment fragment = fragmentRef.get();
        // A fragment that has been detached while loading gets neither the forum nor the error
        // state.
        if (fragment == null || !fragment.isAdded()) return;
        if (result.equals("error")) {
            fragment.showNoInternet();
        } else {
            fragment.setForum(forum);
            fragment.showForumContent();
        }
    }
}
