/*
 * Posts the password-change fields with the session's user id added, then hides the progress bar
 * and toasts the server's message. The context and the progress bar are both held weakly, so
 * either one may be gone when the reply arrives; a missing one is simply skipped.
 */
package app.account.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.net.ServerRequest;
import app.session.UserSession;

/** Changes the logged-in user's password and shows the server's answer. */
public class ChangePasswordTask extends AsyncTask<Void, Void, String> {
    WeakReference<Context> contextRef;
    WeakReference<ProgressBar> progressBarRef;
    Map<String, String> params;

    public ChangePasswordTask(WeakReference<Context> contextRef, WeakReference<ProgressBar> progressBarRef, Map<String, String> params) {
        this.contextRef = contextRef;
        this.progressBarRef = progressBarRef;
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The caller's map is changed in place: user_id is added, or replaced if already present,
        // just before sending.
        params.put("user_id", String.valueOf(UserSession.getUserIdOrDefault(0)));
        return ServerRequest.post("/api/password/change", params);
    }

    @Override
    protected void onPostExecute(String result) {
        ProgressBar progressBar = progressBarRef.get();
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        Context context = contextRef.get();
        // When the server can't be reached, post gives "error", which message() can't parse, so
        // the toast reads "Check internet connection!".
        if (context != null) Toast.makeText(context, ServerRequest.message(result), Toast.LENGTH_LONG).show();
    }
}
