/*
 * Posts the picture together with the session's user id. From a successful reply it copies only
 * the picture name into the session's user, then saves that user through the application context.
 * No screen is referenced, so the result is applied even after the screen that started the upload
 * has closed.
 */
package app.account.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.models.User;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.db.UserRepository;
import app.net.ServerRequest;
import app.session.UserSession;

/** Uploads the logged-in user's new picture (Base64 JPEG) and keeps the new picture name. */
public class UploadPictureTask extends AsyncTask<Void, Void, String> {
    String encodedImage;

    public UploadPictureTask(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Map<String, String> postData = new HashMap<>();
        postData.put("user_id", String.valueOf(UserSession.getUserIdOrDefault(0)));
        postData.put("encodedImage", encodedImage);
        return ServerRequest.post("/api/profile/picture", postData);
    }

    @Override
    protected void onPostExecute(String result) {
        // Nothing is applied when the reply lacks "success": true (including "error" when the
        // server is unreachable) or when UserSession no longer reports a logged-in user.
        if (!ServerRequest.succeeded(result) || !UserSession.isLoggedIn()) return;
        try {
            User user = new ObjectMapper().readValue(new JSONObject(result).getJSONObject("user").toString(), User.class);
            // Only the picture name is taken from the reply; all other fields of the session's
            // user keep their local values.
            UserSession.currentUser.setPic(user.getPic());
            new UserRepository(MyApplication.getAppContext()).saveUser(UserSession.currentUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
