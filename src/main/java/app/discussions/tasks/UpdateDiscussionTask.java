/*
 * Updates one discussion by sending the caller's field map, form-encoded, as an HTTP PUT to the
 * discussion's id under the discussions API path of the base_url resource. doInBackground builds
 * the body with encodeParams, streams it, and returns the trimmed reply, or "error" on any
 * exception. onPostExecute shows a connection toast for "error" and otherwise calls resetSearch on
 * the weakly held fragment.
 */
package app.discussions.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renrebex.renrebex.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

import app.discussions.DiscussionsFragment;

public class UpdateDiscussionTask extends AsyncTask<Void, Void, String> {
    WeakReference<DiscussionsFragment> fragmentRef;
    /**
     * Fields to send. The constructor stores the caller's map itself, and the map is read when the
     * task runs, not when it is built.
     */
    Map<String, String> params;
    int discussionId;

    public UpdateDiscussionTask(WeakReference<DiscussionsFragment> fragmentRef, int discussionId, Map<String, String> params) {
        this.fragmentRef = fragmentRef;
        this.params = params;
        this.discussionId = discussionId;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = this.fragmentRef.get().getContext().getResources().getString(R.string.base_url) + "/api/discussions/" + this.discussionId;

            // encodeParams reads the field params, not this method's varargs parameter of the same
            // name.
            byte[] encodedData = encodeParams();
            int dataLength = encodedData.length;


            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // The request goes to the id path, so id 42 goes to base_url + /api/discussions/42. An
            // HTTP error status makes getInputStream throw and the task return "error".
            urlConnection.setRequestMethod("PUT");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode(dataLength);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.connect();

            try (OutputStream os = urlConnection.getOutputStream()) {
                os.write(encodedData);
            }
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder result = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                result.append(inputLine);
            }
            in.close();
            urlConnection.disconnect();
            return result.toString().trim();

        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    public byte[] encodeParams() throws UnsupportedEncodingException {
        StringJoiner sj = new StringJoiner("&");
        // Pairs follow the map's iteration order. A null key or value makes URLEncoder throw,
        // which doInBackground reports as "error". A title of "a b" encodes as title=a+b.
        for (Map.Entry<String, String> entry : this.params.entrySet())
            sj.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                    + URLEncoder.encode(entry.getValue(), "UTF-8"));
        return sj.toString().getBytes(StandardCharsets.UTF_8);
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DiscussionsFragment fragment = this.fragmentRef.get();
        // No view is touched unless the fragment is still reachable and isAdded() is true.
        if (fragment == null || !fragment.isAdded()) return;
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
        else fragment.resetSearch();
    }

}
