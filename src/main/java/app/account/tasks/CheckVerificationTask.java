package app.account.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renrebex.renrebex.activities.user.EmailVerificationLinkActivity;

import java.lang.ref.WeakReference;

import app.session.UserSession;

/**
 * Asks whether the pending user is verified now (UserSession.requestEmailVerification), then opens
 * the screen the login reply leads to; without a reply the screen offers a retry.
 */
public class CheckVerificationTask extends AsyncTask<Void, Void, Intent> {
    WeakReference<EmailVerificationLinkActivity> activityRef;
    int userId;

    public CheckVerificationTask(WeakReference<EmailVerificationLinkActivity> activityRef, int userId) {
        this.activityRef = activityRef;
        this.userId = userId;
    }

    @Override
    protected Intent doInBackground(Void... voids) {
        return UserSession.requestEmailVerification(new WeakReference<Context>(activityRef.get()), userId);
    }

    @Override
    protected void onPostExecute(Intent intent) {
        EmailVerificationLinkActivity activity = activityRef.get();
        if (activity == null) return;
        if (intent == null) {
            activity.showNoInternetState();
            return;
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
