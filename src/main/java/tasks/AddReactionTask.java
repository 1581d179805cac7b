package tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import app.comments.ReactionPanelFragment;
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
 * Stores the user's reaction (LIKE or DISLIKE) to the panel's entity, in place of any earlier one.
 */
public class AddReactionTask extends AsyncTask<Void, Void, String> {
    WeakReference<ReactionPanelFragment> activityRef;
    String reaction;

    public AddReactionTask(WeakReference<ReactionPanelFragment> activityRef, String reaction) {
        this.activityRef = activityRef;
        this.reaction = reaction;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ReactionPanelFragment fragment = activityRef.get();
            Map<String, String> values = new HashMap<>();
            values.put("entity_tag", fragment.getEntityTag());
            values.put("entity_tag_id", String.valueOf(fragment.getEntityTagId()));
            values.put("user_id", String.valueOf(UserSession.getUserIdOrDefault(0)));
            values.put("reaction", reaction);
            byte[] encodedData = StudyMaterialHelper.encodeFormData(values);

            String url = fragment.getResources().getString(R.string.base_url) + "/api/reactions";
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
        ReactionPanelFragment fragment = activityRef.get();
        if (fragment == null || !fragment.isAdded()) return;
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
    }
}
