package app.account.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.user.EmailVerificationActivity;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.models.User;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.db.UserRepository;
import app.net.ServerRequest;
import app.session.UserSession;

/**
 * Logs in with e-mail and password. The reply (also that of registration, Google login and the
 * e-mail check) is {success, message, verified, user, wallet_id, wallet_balance}.
 */
public class LoginTask extends AsyncTask<String, Void, String> {
    WeakReference<LoginActivity> activityRef;

    public LoginTask(WeakReference<LoginActivity> activityRef) {
        this.activityRef = activityRef;
    }

    /** Blocking login call, also used by RegisterTask once the account exists. */
    static String login(String email, String password) {
        Map<String, String> postData = new HashMap<>();
        postData.put("email", email);
        postData.put("password", password);
        return ServerRequest.post("/api/login", postData);
    }

    @Override
    protected String doInBackground(String... credentials) {
        return login(credentials[0], credentials[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        finishLogin(activityRef.get(), result);
    }

    /** Opens the screen the reply leads to, or shows why there is none. */
    static void finishLogin(LoginActivity activity, String result) {
        if (activity == null || activity.isFinishing()) return;
        activity.progressBar.setVisibility(View.GONE);
        Intent intent = parseLoginResponse(new WeakReference<>(activity), result);
        if (intent == null) {
            Toast.makeText(activity, ServerRequest.message(result), Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A verified user is saved, becomes the session's user with the stored ids, and goes to the
     * start screen. An unverified user is kept as the one to verify and goes to e-mail
     * verification. A refused or unreadable reply gives null.
     */
    public static Intent parseLoginResponse(WeakReference<Context> contextRef, String response) {
        Context context = contextRef.get();
        if (context == null) return null;
        try {
            JSONObject reply = new JSONObject(response);
            if (!reply.getBoolean("success")) return null;
            User user = new ObjectMapper().readValue(reply.getJSONObject("user").toString(), User.class);
            PreferencesManager prefs = new PreferencesManager(context);
            if (!reply.getBoolean("verified")) {
                prefs.setUnverifiedUserId(user.getId());
                prefs.setVerifyUserIdOnLogin(user.getId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                Intent intent = new Intent(context, EmailVerificationActivity.class);
                intent.putExtra("BUNDLE", bundle);
                return intent;
            }
            new UserRepository(context).saveUser(user);
            UserSession.currentUser = user;
            prefs.setLoggedIn(true);
            prefs.setLoggedInUserId(user.getId());
            prefs.setWalletId(reply.getString("wallet_id"));
            prefs.setWalletBalance(reply.getInt("wallet_balance"));
            return new Intent(context, SpaceDetailActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
