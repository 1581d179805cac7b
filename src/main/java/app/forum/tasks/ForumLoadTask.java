package app.forum.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.models.Forum.Forum;

import app.discussions.ForumFragment;
import app.session.UserSession;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the fragment's forum (by forum id, or by study material id when that is 0) with its
 * sub-forums, first page of approved discussions, first page of members and unapproved count.
 */
public class ForumLoadTask extends AsyncTask<Void, Void, String> {
    WeakReference<ForumFragment> activityRef;
    Forum forum;

    public ForumLoadTask(WeakReference<ForumFragment> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ForumFragment fragment = activityRef.get();
            String url = fragment.getResources().getString(R.string.base_url) + "/api/forums/"
                    + UserSession.getUserIdOrDefault(0) + "/" + fragment.getStudyMaterialId() + "/" + fragment.getForumId();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String row;
            while ((row = in.readLine()) != null) {
                response.append(row);
            }
            JSONObject responseObject = new JSONObject(response.toString().trim());
            if (!responseObject.getBoolean("success")) return "error";
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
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
        ForumFragment fragment = activityRef.get();
        if (fragment == null || !fragment.isAdded()) return;
        if (result.equals("error")) {
            fragment.showNoInternet();
        } else {
            fragment.setForum(forum);
            fragment.showForumContent();
        }
    }
}
