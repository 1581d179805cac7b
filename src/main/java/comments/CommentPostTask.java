/*
 * Posts a new comment to the server off the UI thread, then updates the comments fragment.
 * doInBackground reads the base URL and form values from the fragment and the current user, sends
 * them as a URL-encoded POST, and returns the trimmed reply body, or the marker "error" on any
 * exception. onPostExecute hides the progress bar and either shows a toast or raises the comment
 * count in the title and asks the fragment to reload its comments.
 */
package comments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import app.comments.CommentsFragment;
import app.session.UserSession;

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

public class CommentPostTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so a pending post does not keep a closed fragment alive; if it is cleared before
     * doInBackground runs, the call throws inside the try and the result is "error".
     */
    WeakReference<CommentsFragment> fragmentRef;
    /**
     * Raw text as typed; encoding happens only in buildFormBody.
     */
    String comment;

    public CommentPostTask(WeakReference<CommentsFragment> fragmentRef, String comment) {
        this.fragmentRef = fragmentRef;
        this.comment = comment;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            String urlString = fragmentRef.get().getActivity().getResources().getString(R.string.base_url) + "/api/comments";
            byte[] postData = buildFormBody();
            int postDataLength = postData.length;

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);  // 10 seconds timeout
            conn.setDoOutput(true); // enable output
            // The streamed body must be exactly postDataLength bytes, so the length comes from the
            // already encoded byte array, not from the comment's character count.
            conn.setFixedLengthStreamingMode(postDataLength);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.connect();

            // Write data
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postData);
            }

            // Read response
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Lines are joined with no separator, so newlines in the reply are dropped before
            // trimming.
            StringBuilder sb = new StringBuilder();
            String row;
            while ((row = br.readLine()) != null) {
                sb.append(row);
            }
            return sb.toString().trim();

        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }


    public byte[] buildFormBody() throws UnsupportedEncodingException {


        // A HashMap gives no fixed field order in the body; the server reads the fields by name.
        Map<String, String> formBodyParams = new HashMap<>();
        formBodyParams.put("comment", comment);
        formBodyParams.put("comment_id", String.valueOf(fragmentRef.get().getCommentId()));
        formBodyParams.put("entity_tag", fragmentRef.get().getEntityTag());
        formBodyParams.put("entity_tag_id", String.valueOf(fragmentRef.get().getEntityTagId()));
        // Needs a signed-in user; a null currentUser throws and the post becomes "error".
        formBodyParams.put("user_id", String.valueOf(UserSession.currentUser.getId()));

        StringJoiner sj = new StringJoiner("&");
        for (Map.Entry<String, String> entry : formBodyParams.entrySet()) {
            // Keys and values are encoded separately, e.g. comment "hi there&" becomes
            // comment=hi+there%26, so a stray & cannot split a field.
            sj.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                    + URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sj.toString().getBytes(StandardCharsets.UTF_8);
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommentsFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded())
            return;

        fragment.progressBar.setVisibility(View.GONE);
        // A reply body that is literally "error" is handled the same as a failed request.
        if (result.equals("error")) {
            Toast.makeText(fragment.getActivity(), "No internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            TextView commentsLabel = fragment.titleView;
            // Only a title made of digits is treated as a count, e.g. "12" is parsed and shown as
            // formatCount(13).
            if (commentsLabel != null && TextUtils.isDigitsOnly(commentsLabel.getText().toString())) {
                int currentCount = Integer.parseInt(commentsLabel.getText().toString());
                commentsLabel.setText(StudyMaterialHelper.formatCount(++currentCount));
            }
            // Reloads the list so the new comment appears.
            fragment.refreshComments();
        }
    }
}
