/*
 * Fetches the next page of discussions for the fragment, either as a plain listing or as a keyword
 * search. doInBackground reads the filters from the fragment, POSTs them form-encoded, and passes
 * the reply to parseResponse, which stores the new pagination on the fragment while still on the
 * background thread. doInBackground itself returns only "success" or "error". onPostExecute then
 * either calls updateList or shows an error view chosen by the page number. Both parseResponse and
 * onPostExecute check the weakly held fragment for null and isAdded() before using it.
 */
package app.discussions.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.discussions.DiscussionsFragment;
import app.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadDiscussionsTask extends AsyncTask<Void, Void, String> {
    WeakReference<DiscussionsFragment> fragmentRef;

    public LoadDiscussionsTask(WeakReference<DiscussionsFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    /**
     * Runs on the background thread and stores the new pagination on the fragment before
     * onPostExecute runs. False when the server reports a failure or the reply does not parse.
     */
    private boolean parseResponse(String response) {
        DiscussionsFragment fragment = this.fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) return false;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.getBoolean("success")) {
                JSONObject data = responseObject.getJSONObject("data");
                ObjectMapper objectMapper = new ObjectMapper();
                // Fields in the reply that the pagination types do not declare are ignored instead
                // of failing the parse.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                fragment.setPagination(new StudyMaterialJsonParser()
                        .parseDiscussionsPagination(data.getJSONObject("discussions_pagination"), objectMapper));
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected String doInBackground(Void... params) {
        try {
            int dataLength;
            Map<String, String> values = new HashMap<>();

            values.put("type", this.fragmentRef.get().getDiscussionType());
            // The user id comes from the session, with 0 passed as the default.
            values.put("user_id", String.valueOf((UserSession.getUserIdOrDefault(0))));
            values.put("order_by", this.fragmentRef.get().sortOrder);
            // A selected forum id of 0 falls back to the fragment's own forum: selected 0 with
            // forum 7 sends 7, while selected 3 sends 3.
            values.put("forum_id", this.fragmentRef.get().getSelectedForumId() == 0 ? String.valueOf((this.fragmentRef.get().getForumId())) : String.valueOf((this.fragmentRef.get().getSelectedForumId())));
            // The trimmed query decides both this field and the endpoint below, so keywords is
            // sent exactly when the search endpoint is used.
            if (!this.fragmentRef.get().searchQuery.trim().equals("")) {
                values.put("keywords", this.fragmentRef.get().searchQuery.trim());
            }
            Log.e("doInBackground: ", values.toString());
            byte[] encodedData = StudyMaterialHelper.encodeFormData(values);
            dataLength = encodedData.length;

            // The page requested is the fragment's pagination.nextPage(). An empty trimmed query
            // picks /show and any other picks /search, so page 3 of a search goes to
            // /api/discussions/search?page=3.
            String url = this.fragmentRef.get().searchQuery.trim().equals("") ? this.fragmentRef.get().getResources().getString(R.string.base_url) + "/api/discussions/show?page=" + this.fragmentRef.get().getPagination().nextPage() : this.fragmentRef.get().getResources().getString(R.string.base_url) + "/api/discussions/search?page=" + this.fragmentRef.get().getPagination().nextPage();
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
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
            StringBuilder response = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            // A failure the server reports, or a reply that does not parse, is an error too.
            return parseResponse(response.toString().trim()) ? "success" : "error";

        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DiscussionsFragment fragment = this.fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) return;
        if (result.equals("error")) {
            // parseResponse replaces the pagination only on success, so after an error nextPage()
            // is still the page that was asked for. A failure on the first page swaps in the
            // no-internet screen, while a failure on a later page is shown inline through
            // loadingProgress and errorLayout.
            if (fragment.getPagination().nextPage() <= 1) {
                fragment.showNoInternet();
            } else {
                fragment.loadingProgress.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            fragment.updateList();
        }
    }

}
