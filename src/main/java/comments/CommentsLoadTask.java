/*
 * Loads one page of comments for the comments fragment. The constructor keeps the fragment's
 * current pagination object; doInBackground builds a GET URL from the user id (0 if none), the
 * comment id, entity tag, tag id, sort order and next page number, reads the body and hands it to
 * handleResponse on the worker thread, which stores the parsed page in the fragment. onPostExecute
 * compares the fragment's pagination to the task's by identity, so a reply that arrives after a
 * refresh is ignored, then shows an error state or appends the comments.
 */
package comments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.models.CommentsPagination;

import app.comments.CommentsFragment;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CommentsLoadTask extends AsyncTask<Void, Void, String> {
    WeakReference<CommentsFragment> fragmentRef;
    /** The list's pagination when the page was asked for, then the page read; a refresh (a new sort) replaces it. */
    CommentsPagination listed;

    public CommentsLoadTask(WeakReference<CommentsFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
        // Captures the reference itself; the later != checks compare identity, not contents.
        listed = fragmentRef.get().getPagination();
    }


    /** False when the page is dropped, the server reports a failure or the reply does not parse. */
    private boolean handleResponse(String result){
        CommentsFragment fragment = fragmentRef.get();
        // a page asked for before the list was refreshed is dropped
        if (fragment == null || !fragment.isAdded() || fragment.getPagination() != listed)
            return false;
        JSONObject responseObject;
        int success = 0;
        try {
            responseObject = new JSONObject(result);
            // A missing or non-boolean "success" key throws and makes this false.
            success = responseObject.getBoolean("success")? 1 : 0;
            if (success == 1) {
                JSONObject data = responseObject.getJSONObject("data");
                ObjectMapper mapper = new ObjectMapper();
                // Lets the reply carry fields that CommentsPagination does not declare.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                String paginationJson = data.getJSONObject("comments_pagination").toString();
                // listed is reassigned before setPagination so that, in onPostExecute,
                // fragment.getPagination() is the same object and the staleness check passes.
                listed = mapper.readValue(paginationJson, CommentsPagination.class);
                fragment.setPagination(listed);
                // Logs the size of the page just read.
                Log.e("act_on_result: ", String.valueOf(fragment.getPagination().getData().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return success == 1;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Send network request


        try {
            // The page asked for is nextPage() of the pagination current at this moment, e.g. a
            // nextPage of 1 gives "?page=1".
            String urlString = MyApplication.getAppContext().getResources().getString(R.string.base_url) + "/api/comments2/" + UserSession.getUserIdOrDefault(0) + "/" + fragmentRef.get().getCommentId() + "/" + fragmentRef.get().getEntityTag() + "/" + fragmentRef.get().getEntityTagId() + "/" + fragmentRef.get().orderBy + "?page=" + fragmentRef.get().getPagination().nextPage();
            StringBuilder sb = new StringBuilder();
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect step is limited to 5 seconds here.
            conn.setConnectTimeout(5000);
            conn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String row = "";
            while ((row = reader.readLine()) != null) {
                sb.append(row);
            }
            reader.close();
            conn.disconnect();
            String response = sb.toString().trim();
            // Parsing happens here, off the UI thread, so a failed or dropped page reaches
            // onPostExecute as "error".
            if (!handleResponse(response)) return "error";


            // The body itself is only checked against "error" afterwards; the parsed page is
            // already in the fragment.
            return sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommentsFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded() || fragment.getPagination() != listed)
            return;
        fragment.progressBar.setVisibility(View.GONE);
        if (result.equals("error")) {
            // A failed first page replaces the screen with the no-internet state; a failed later
            // page keeps the shown comments, hides the lazy-load spinner and shows the inline
            // error layout.
            if(fragment.getPagination().nextPage() <= 1)
                fragment.showNoInternetState();
            else {
                fragment.lazyLoadProgressBar.setVisibility(View.GONE);
                fragment.errorStateLayout.setVisibility(View.VISIBLE);
            }
        }else {
            // Appends from the pagination that handleResponse stored.
            fragment.appendComments();
        }
    }
}
