/*
 * Holds the logged-in user in a static field and builds helpers around it: moving to the login or
 * profile screen, a login prompt dialog, restoring and clearing the session, background refresh
 * and picture upload tasks, and an email verification request. isLoggedIn() and
 * getUserIdOrDefault() treat a null currentUser as logged out. clearSession() resets the stored
 * preferences and the field together, while restoreSession() fills the field from the user
 * repository using the stored id. requestEmailVerification() posts form data and hands the reply
 * to LoginTask.parseLoginResponse.
 */
package app.session;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.account.tasks.LoginTask;
import app.account.tasks.UploadPictureTask;
import app.db.UserRepository;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.user.ProfileActivity;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.User;

import androidx.appcompat.app.AppCompatActivity;

import sync.RefreshUserTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UserSession {
    /**
     * Process-wide and shared by every caller; null means no user is logged in.
     */
    public static User currentUser;

    public static void redirectToLogin(Context context) {
        // The activity starts before the cast, so a context that is not a AppCompatActivity throws only
        // after the start.
        context.startActivity(new Intent(context, LoginActivity.class));
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void openProfile(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // Passes the current user as the "user" extra; when no one is logged in, the extra holds
        // null.
        intent.putExtra("user", currentUser);
        context.startActivity(intent);
    }

    public static int getUserIdOrDefault(int defaultValue) {
        // With no user, getUserIdOrDefault(-1) returns -1 without reading currentUser.
        return isLoggedIn() ? currentUser.getId() : defaultValue;
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    private static void onLoginConfirm(Context context, DialogInterface dialog, int id) {
        redirectToLogin(context);
    }

    /**
     * Cancelling takes no action beyond the dialog closing on its own.
     */
    private static void onCancelDialog(DialogInterface dialog, int id) {
    }

    public static void logout(Context context) {
        clearSession(context, true);
    }

    /**
     * Writes 0 as the user id and wallet balance and "0" as the wallet id, then drops the
     * in-memory user; the redirect, if requested, comes last so the login screen starts with the
     * session already empty.
     */
    public static void clearSession(Context context, boolean redirectToLogin) {
        var prefs = new PreferencesManager(context);
        prefs.setLoggedInUserId(0);
        prefs.setWalletId("0");
        prefs.setWalletBalance(0);
        currentUser = null;
        if (redirectToLogin) {
            redirectToLogin(context);
        }
    }

    public static void restoreSession(Context context) {
        var prefs = new PreferencesManager(context);
        var repo = new UserRepository(context);
        // Loads the user whose id was last stored in preferences; after clearSession that id is 0.
        currentUser = repo.getUser(prefs.getLoggedInUserId());
        // A loaded user whose picture is null has the session cleared and is sent to the login
        // screen.
        if (currentUser.getPic() == null)
            clearSession(context, true);
    }

    public static void showLoginDialog(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Login");
        // The positive button leads to the login screen; the negative one only closes the dialog.
        alertDialogBuilder.setMessage(message).setPositiveButton(
                "Login",
                (dialog, id) -> onLoginConfirm(context, dialog, id)
        );
        alertDialogBuilder.setNegativeButton("cancel",
                (dialog, id) -> onCancelDialog(dialog, id)
        );
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public static void refreshUserData(Context context) {
        if (isLoggedIn()) {
            // Starts the refresh task, then downloads the profile picture only when its value is
            // non-empty; when logged out, nothing runs.
            new RefreshUserTask().execute();
            if (!currentUser.getPic().equals("")) {
                // Uses the application context rather than the one passed in.
                StudyImageHelper helper = new StudyImageHelper(MyApplication.getAppContext(), "user");
                helper.downloadImage(currentUser.getPic());
            }
        }
    }

    public static void uploadPicture(String encodedImage) {
        UploadPictureTask uploadPictureTask = new UploadPictureTask(encodedImage);
        uploadPictureTask.execute();
    }

    /**
     * Runs the HTTP request on the calling thread and blocks until the whole reply is read, so
     * Android forbids calling it from the main thread; returns the Intent built from the reply, or
     * null if any step throws.
     */
    public static Intent requestEmailVerification(WeakReference<Context> context,
                                                  int user_id) {
        Intent intent = null;
        try {

            Map<String, String> postData = new HashMap<>();
            // Sends the stored wallet id and the given user id as form fields.
            postData.put("wallet_id", new PreferencesManager(MyApplication.getAppContext()).getWalletId());
            postData.put("user_id", String.valueOf(user_id));

            byte[] postDataBytes = StudyMaterialHelper.encodeFormData(postData);
            int postDataLength = postDataBytes.length;
            URL url = new URL(MyApplication.getAppContext().getResources().getString(R.string.base_url) + "/api/email/verify");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            // Gives up connecting after 10 seconds.
            con.setConnectTimeout(10000);
            con.setDoOutput(true);
            // The body length is known up front, so the request streams with a fixed
            // Content-Length instead of being buffered.
            con.setFixedLengthStreamingMode(postDataLength);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.connect();

            try (OutputStream os = con.getOutputStream()) {
                os.write(postDataBytes);//POST
            }

            // For an error status, getInputStream throws, which lands in the catch and yields
            // null.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder content = new StringBuilder();

            String line;

            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, so a multi-line body arrives as one string.
                content.append(line);
            }

            in.close();
            con.disconnect();
            String result = content.toString().trim();
            intent = LoginTask.parseLoginResponse(context, result);


        } catch (Exception e) {
            // Any failure, from building the URL to parsing the reply, is only logged, and the
            // method then returns null.
            e.printStackTrace();
        }

        return intent;
    }
}
