/*
 * Asks the server to delete all discussions of the fragment's forum by POSTing its forum id,
 * form-encoded, to the deleteAll endpoint under the base_url string resource. doInBackground runs
 * off the main thread, builds the body with encodeParams, and returns the trimmed reply text, or
 * "error" if any step throws. onPostExecute runs on the main thread and hides refreshProgress. It
 * then shows a connection toast for "error" or otherwise calls resetSearch on the fragment, which
 * is held weakly so the request does not keep it alive.
 */
package app.discussions.tasks;

import android.os.AsyncTask;
import android.view.View;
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
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import app.discussions.DiscussionsFragment;

public class DeleteAllTask extends AsyncTask<Void, Void, String> {
    WeakReference<DiscussionsFragment> fragmentRef;

    public DeleteAllTask(WeakReference<DiscussionsFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // A collected fragment makes get() return null; the exception that follows is caught
            // below and reported as "error".
            String url = this.fragmentRef.get().getContext().getResources().getString(R.string.base_url) + "/api/discussions/deleteAll";

            byte[] encodedData = encodeParams();
            int dataLength = encodedData.length;


            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoOutput(true);
            // The content length is fixed in advance from the encoded body, so exactly dataLength
            // bytes have to be written before the reply is read.
            urlConnection.setFixedLengthStreamingMode(dataLength);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.connect();

            try (OutputStream os = urlConnection.getOutputStream()) {
                os.write(encodedData);
            }
            // An HTTP error status makes getInputStream throw, so failures the server reports also
            // come back as "error".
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

    public byte[] encodeParams() throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        // Only forum_id is sent; forum 5 gives the body forum_id=5. Encoding both key and value
        // keeps any reserved characters form-safe.
        values.put("forum_id", String.valueOf((this.fragmentRef.get().getForumId())));

        StringJoiner sj = new StringJoiner("&");
        for (Map.Entry<String, String> entry : values.entrySet())
            sj.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                    + URLEncoder.encode(entry.getValue(), "UTF-8"));
        return sj.toString().getBytes(StandardCharsets.UTF_8);
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DiscussionsFragment fragment = this.fragmentRef.get();
        // The fragment may have been collected or be in a state where isAdded() is false; both cases
        // skip all view updates.
        if (fragment == null || !fragment.isAdded()) return;
        fragment.refreshProgress.setVisibility(View.GONE);
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
        else
            fragment.resetSearch();
    }

}
