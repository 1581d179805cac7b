/*
 * Posts the discussion fields, with the fragment's forum id and the session user's id, then hides
 * the fragment's progress bar. On success it asks the fragment to reload, or it toasts a
 * connection hint. The fragment is held weakly and is read on the background thread as well as
 * after the request.
 */
package app.forum.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.discussions.ForumFragment;
import app.net.ServerRequest;
import app.session.UserSession;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a new discussion to the fragment's forum: its text, the chosen sub-forum (0 for none) and
 * a Base64 JPEG, or "" for none.
 */
public class CreateDiscussionTask extends AsyncTask<Void, Void, String> {
    WeakReference<ForumFragment> fragmentRef;
    String discussion;
    int subForumId;
    String image;

    public CreateDiscussionTask(WeakReference<ForumFragment> fragmentRef, String discussion, int subForumId, String image) {
        this.fragmentRef = fragmentRef;
        this.discussion = discussion;
        this.subForumId = subForumId;
        this.image = image;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Any exception while building the values, such as a fragment that is gone or a missing
        // session user, ends in "error" instead of a request.
        try {
            ForumFragment fragment = fragmentRef.get();
            Map<String, String> values = new HashMap<>();
            values.put("forum_id", String.valueOf(fragment.getForum().getId()));
            values.put("sub_forum_id", String.valueOf(subForumId));
            values.put("user_id", String.valueOf(UserSession.currentUser.getId()));
            values.put("discussion", discussion);
            values.put("image", image);
            return ServerRequest.post("/api/discussions", values);
        } catch (Exception e) {
            e.printStackTrace();
            // This is the same string ServerRequest.post returns when the server is unreachable,
            // so the result handler treats both cases alike.
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ForumFragment fragment = fragmentRef.get();
        // A fragment that has been detached during the request is left alone, so no views of a
        // dead fragment are touched.
        if (fragment == null || !fragment.isAdded()) return;
        fragment.progressBar.setVisibility(View.GONE);
        // Only the exact string "error" counts as failure. Any other reply, whatever its success
        // flag, leads to refreshData.
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
        else
            fragment.refreshData();
    }
}
