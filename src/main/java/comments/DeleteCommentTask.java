package comments;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renrebex.renrebex.R;

import app.comments.CommentsFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Deletes a comment, with its replies, on the server. The row is already gone from the list.
 */
public class DeleteCommentTask extends AsyncTask<Void, Void, String> {
    CommentsFragment fragment;
    int commentId;

    public DeleteCommentTask(CommentsFragment fragment, int commentId) {
        this.fragment = fragment;
        this.commentId = commentId;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = fragment.getResources().getString(R.string.base_url) + "/api/comments/" + commentId;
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
        if (!fragment.isAdded()) return;
        if (result.equals("error"))
            Toast.makeText(fragment.getContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
    }
}
