/*
 * Posts the e-mail held by the reset screen, then shows the server's message in the screen's
 * status line. Only a successful reply also rewrites the instructions to point at the mailbox.
 */
package app.account.tasks;

import android.os.AsyncTask;
import android.view.View;

import com.renrebex.renrebex.activities.user.PasswordResetActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.net.ServerRequest;

/** Asks for the password reset mail to the screen's e-mail and shows the answer. */
public class PasswordResetTask extends AsyncTask<Void, Void, String> {
    WeakReference<PasswordResetActivity> activityRef;
    String email;

    public PasswordResetTask(WeakReference<PasswordResetActivity> activityRef) {
        this.activityRef = activityRef;
        // The e-mail is read once, on the thread that builds the task, so the screen must still
        // exist here. Later edits on the screen don't change the request.
        this.email = activityRef.get().email;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Map<String, String> postData = new HashMap<>();
        postData.put("email", email);
        return ServerRequest.post("/api/password/reset", postData);
    }

    @Override
    protected void onPostExecute(String result) {
        PasswordResetActivity activity = activityRef.get();
        if (activity == null) return;
        activity.progressBar.setVisibility(View.GONE);
        activity.statusTv.setText(ServerRequest.message(result));
        // A failed or unreachable request leaves the instructions unchanged, and only the status
        // line shows the message or the connection hint.
        if (ServerRequest.succeeded(result)) {
            activity.instructionTv.setText("Open the link sent to " + email + " to choose a new password.");
        }
    }
}
