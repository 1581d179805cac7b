/*
 * Deletes one discussion by sending an HTTP DELETE with no body to the discussion's id, appended
 * to the discussions API path under the base_url resource. doInBackground returns the trimmed
 * reply, or "error" on any exception. onPostExecute turns "error" into a connection toast and any
 * other reply into a resetSearch on the fragment, which is held through a WeakReference.
 */
package app.discussions.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renrebex.renrebex.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import app.discussions.DiscussionsFragment;

public class DeleteDiscussionTask extends AsyncTask<Void, Void, String> {
    WeakReference<DiscussionsFragment> fragmentRef;
    /**
     * Appended verbatim to the path, so id 42 targets base_url + /api/discussions/42.
     */
    int discussionId;

    public DeleteDiscussionTask(WeakReference<DiscussionsFragment> fragmentRef, int discussionId) {
        this.fragmentRef = fragmentRef;
        this.discussionId = discussionId;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = this.fragmentRef.get().getContext().getResources().getString(R.string.base_url) + "/api/discussions/" + this.discussionId;
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.connect();
            // No body is written before reading; getInputStream sends the request and throws on an
            // HTTP error status, which the catch maps to "error".
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder result = new StringBuilder();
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
        DiscussionsFragment fragment = this.fragmentRef.get();
        // No view is touched unless the fragment is still reachable and isAdded() is true.
        if (fragment == null || !fragment.isAdded()) return;
        // refreshProgress is not changed on either branch here.
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
        else
            fragment.resetSearch();


    }

}
