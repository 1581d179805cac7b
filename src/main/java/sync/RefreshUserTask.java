/*
 * Reloads the current user from the server and, on success, puts the fresh User into
 * UserSession.currentUser and the local store.
 */
package sync;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.models.User;

import org.json.JSONObject;

import app.db.UserRepository;
import app.net.ServerRequest;
import app.session.UserSession;

/** Fetches the logged-in user again and keeps the fresh copy in the session and the local store. */
public class RefreshUserTask extends AsyncTask<Void, Void, String> {
    /**
     * The id is read when the task is built, so the request and the later check use the same id;
     * it is 0 when nobody is logged in.
     */
    int userId = UserSession.getUserIdOrDefault(0);

    @Override
    protected String doInBackground(Void... voids) {
        return ServerRequest.get("/api/users/" + userId);
    }

    @Override
    protected void onPostExecute(String result) {
        // Drops the result if the request failed, or if another user logged in or out while it
        // ran.
        if (!ServerRequest.succeeded(result) || UserSession.getUserIdOrDefault(0) != userId) return;
        try {
            User user = new ObjectMapper().readValue(new JSONObject(result).getJSONObject("user").toString(), User.class);
            UserSession.currentUser = user;
            new UserRepository(MyApplication.getAppContext()).saveUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
