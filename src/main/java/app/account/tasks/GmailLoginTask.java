package app.account.tasks;

import android.os.AsyncTask;

import com.renrebex.renrebex.activities.onboarding.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.net.ServerRequest;

/**
 * Logs in with the Google account's e-mail and names; the server makes the account on first use.
 */
public class GmailLoginTask extends AsyncTask<Void, Void, String> {
    WeakReference<LoginActivity> activityRef;
    Map<String, String> postData;

    public GmailLoginTask(WeakReference<LoginActivity> activityRef, Map<String, String> postData) {
        this.activityRef = activityRef;
        this.postData = postData;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ServerRequest.post("/api/login/google", postData);
    }

    @Override
    protected void onPostExecute(String result) {
        LoginTask.finishLogin(activityRef.get(), result);
    }
}
