/*
 * Posts the id of the verification screen's user to ask for the mail again. It then hides the
 * progress bar and puts the server's message, or the connection hint, in the status line.
 */
package app.account.tasks;

import android.os.AsyncTask;
import android.view.View;

import com.renrebex.renrebex.activities.user.EmailVerificationActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.net.ServerRequest;

/** Asks for the verification mail of the screen's user again and shows the answer. */
public class ResendVerificationTask extends AsyncTask<Void, Void, String> {
    WeakReference<EmailVerificationActivity> activityRef;
    int userId;

    public ResendVerificationTask(WeakReference<EmailVerificationActivity> activityRef) {
        this.activityRef = activityRef;
        // The id is taken when the task is built, so the screen and its user must be set by then.
        // A user changed on the screen afterwards is not picked up.
        this.userId = activityRef.get().user.getId();
    }

    @Override
    protected String doInBackground(Void... voids) {
        Map<String, String> postData = new HashMap<>();
        postData.put("user_id", String.valueOf(userId));
        return ServerRequest.post("/api/email/resend", postData);
    }

    @Override
    protected void onPostExecute(String result) {
        EmailVerificationActivity activity = activityRef.get();
        if (activity == null) return;
        activity.progressBar.setVisibility(View.GONE);
        activity.statusTv.setText(ServerRequest.message(result));
    }
}
