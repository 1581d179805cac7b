package tasks;

import android.os.AsyncTask;
import android.net.Uri;
import android.widget.Toast;

import com.renrebex.renrebex.R;

import app.comments.ReactionPanelFragment;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Removes the user's reaction to the panel's entity.
 */
public class RemoveReactionTask extends AsyncTask<Void, Void, String> {
    WeakReference<ReactionPanelFragment> activityRef;

    public RemoveReactionTask(WeakReference<ReactionPanelFragment> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ReactionPanelFragment fragment = activityRef.get();
            String url = fragment.getResources().getString(R.string.base_url) + "/api/reactions/"
                    + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(fragment.getEntityTag()) + "/" + fragment.getEntityTagId();
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setConnectTimeout(10000);
            urlConnection.connect();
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
