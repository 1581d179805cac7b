package app.account.tasks;

import android.os.AsyncTask;

import com.renrebex.renrebex.activities.onboarding.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.net.ServerRequest;

/**
 * Creates the account from the sign-up form, then logs in with the e-mail and password it is
 * executed with. A refused registration hands on the server's reply instead.
 */
public class RegisterTask extends AsyncTask<String, Void, String> {
    WeakReference<LoginActivity> activityRef;
    Map<String, String> payload;

    public RegisterTask(WeakReference<LoginActivity> activityRef, Map<String, String> payload) {
        this.activityRef = activityRef;
        this.payload = payload;
    }

    @Override
    protected String doInBackground(String... credentials) {
        String reply = ServerRequest.post("/api/register", payload);
        if (!ServerRequest.succeeded(reply)) return reply;
        return LoginTask.login(credentials[0], credentials[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        LoginTask.finishLogin(activityRef.get(), result);
    }
}
