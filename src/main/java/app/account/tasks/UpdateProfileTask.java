/*
 * Sends profile changes for one of two users, chosen by the kind of activity passed in: the user
 * waiting for verification or the session's user. The same choice decides where the returned user
 * goes. The user id is fixed in the constructor, so the activity must be alive when the task is
 * built. On success the server's user replaces the target user and the visible e-mail is
 * refreshed.
 */
package app.account.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.user.EmailVerificationActivity;
import com.renrebex.renrebex.models.User;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.db.UserRepository;
import app.net.ServerRequest;
import app.session.UserSession;

/**
 * Saves profile fields (names, bio, mobile, a Base64 picture) or a new e-mail. On the e-mail
 * verification screen it changes the user waiting for verification; elsewhere the logged-in user,
 * whose stored copy is then updated.
 */
public class UpdateProfileTask extends AsyncTask<Void, Void, String> {
    WeakReference<AppCompatActivity> activityRef;
    WeakReference<ProgressBar> progressBarRef;
    Map<String, String> params;

    public UpdateProfileTask(WeakReference<AppCompatActivity> activityRef, WeakReference<ProgressBar> progressBarRef, Map<String, String> params) {
        this.activityRef = activityRef;
        this.progressBarRef = progressBarRef;
        this.params = params;
        AppCompatActivity activity = activityRef.get();
        User user = activity instanceof EmailVerificationActivity ? ((EmailVerificationActivity) activity).user : UserSession.currentUser;
        // With no user on either side the id sent is "0". The caller's map is changed in place,
        // and any user_id already in it is replaced.
        params.put("user_id", String.valueOf(user == null ? 0 : user.getId()));
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ServerRequest.post("/api/profile/update", params);
    }

    @Override
    protected void onPostExecute(String result) {
        ProgressBar progressBar = progressBarRef.get();
        // The progress bar is hidden even when the activity is already gone.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        AppCompatActivity activity = activityRef.get();
        if (activity == null) return;
        // The toast comes before the success check, so failures show the server's message or the
        // connection hint too.
        Toast.makeText(activity, ServerRequest.message(result), Toast.LENGTH_LONG).show();
        if (!ServerRequest.succeeded(result)) return;
        try {
            // If a successful reply can't be read as a user, the exception is printed and nothing
            // is updated beyond the toast already shown.
            User user = new ObjectMapper().readValue(new JSONObject(result).getJSONObject("user").toString(), User.class);
            if (activity instanceof EmailVerificationActivity) {
                ((EmailVerificationActivity) activity).user = user;
                ((TextView) activity.findViewById(R.id.email_tv)).setText(user.getEmail());
            } else {
                UserSession.currentUser = user;
                // Only this branch writes to the local store; the user waiting for verification is
                // kept on the screen alone.
                new UserRepository(activity).saveUser(user);
                TextView emailView = activity.findViewById(R.id.profileEmailTextview);
                // findViewById gives null when the current layout has no such view, so the text is
                // set only where it exists.
                if (emailView != null) emailView.setText(user.getEmail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
