package app.forum.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import app.discussions.ForumFragment;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a new discussion to the fragment's forum: its text, the chosen sub-forum (0 for none) and
 * a Base64 JPEG, or "" for none.
 */
public class CreateDiscussionTask extends AsyncTask<Void, Void, String> {
    WeakReference<ForumFragment> activityRef;
    String discussion;
    int subForumId;
    String image;

    public CreateDiscussionTask(WeakReference<ForumFragment> activityRef, String discussion, int subForumId, String image) {
        this.activityRef = activityRef;
        this.discussion = discussion;
        this.subForumId = subForumId;
        this.image = image;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ForumFragment fragment = activityRef.get();
            Map<String, String> values = new HashMap<>();
            values.put("forum_id", String.valueOf(fragment.getForum().getId()));
            values.put("sub_forum_id", String.valueOf(subForumId));
            values.put("user_id", String.valueOf(UserSession.currentUser.getId()));
            values.put("discussion", discussion);
            values.put("image", image);
            byte[] encodedData = StudyMaterialHelper.encodeFormData(values);

            String url = fragment.getResources().getString(R.string.base_url) + "/api/discussions";
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode(encodedData.length);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.connect();
            try (OutputStream os = urlConnection.getOutputStream()) {
                os.write(encodedData);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder result = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                result.append(inputLine);
            }
            return result.toString().trim();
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
        fragment.progressBar.setVisibility(View.GONE);
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
        else
            fragment.refreshData();
    }
}
