/*
 * Redeems a special code on the server and, on success, stores the returned study material and its
 * admin user locally, then opens the space detail screen. doInBackground sends a GET built from
 * the base URL, the session user id and the code, and returns the trimmed body or the marker
 * "error". onPostExecute runs on the main thread, clears the screen's progress indicator, and then
 * either shows a connection toast or passes the body to handleResponse. The launching activity
 * must be a CodeScreen, because it is cast to one.
 */
package app.studymaterial.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.Study_material;

import app.database.StudyMaterialStore;
import app.db.UserRepository;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ProcessSpecialCodeTask extends AsyncTask<Void, Void, String> {
    /**
     * Code entered on the screen; it is appended as-is as the last URL path segment.
     */
    String code;
    /**
     * A weak reference so a closed activity can be collected; onPostExecute checks it before any
     * UI work.
     */
    WeakReference<AppCompatActivity> activityRef;

    public ProcessSpecialCodeTask(WeakReference<AppCompatActivity> activityRef, String code) {
        this.activityRef = activityRef;
        this.code = code;
    }

    /**
     * Expects a body of the form {success, message, data:{study_material:{..., admin:{...}}}}. On
     * success, the material is saved before the admin user, and then the next screen starts;
     * otherwise the server message appears in a dialog. Any parse or storage exception is only
     * printed.
     */
    private void handleResponse(AppCompatActivity activity, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONObject materialObject = dataObject.getJSONObject("study_material");
                ObjectMapper mapper = new ObjectMapper();
                // Makes Jackson ignore fields the model classes do not declare instead of failing
                // the mapping.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                Study_material material = mapper.readValue(materialObject.toString(), Study_material.class);
                // The admin object is nested inside the material JSON, so it is read from that
                // same object.
                User admin = mapper.readValue(materialObject.getJSONObject("admin").toString(), User.class);
                new StudyMaterialStore(activity).saveMaterial(material);
                new UserRepository(activity).saveUser(admin);
                activity.startActivity(new Intent(activity, SpaceDetailActivity.class));
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("message");
                builder.setMessage(jsonObject.getString("message"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dxn, int whichButton) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // For example, user id 42 and code "ABC" give base_url +
        // "/api/study_material/special_code/process3/42/ABC"; 0 is the fallback id handed to
        // getUserIdOrDefault.
        String url = MyApplication.getAppContext().getResources().getString(R.string.base_url)
                + "/api/study_material/special_code/process3/" + UserSession.getUserIdOrDefault(0) + "/" + code;
        try {
            URL url2 = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.connect();
            BufferedReader buffered = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder responseBuilder = new StringBuilder();
            String nxtLine;
            while (true) {
                // readLine drops line terminators, so a multi-line body is joined without newlines
                // before trimming.
                if ((nxtLine = buffered.readLine()) == null) break;
                responseBuilder.append(nxtLine);
            }
            String response = responseBuilder.toString().trim();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; onPostExecute compares against this exact string.
        return "error";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        AppCompatActivity activity = activityRef.get();
        // Skips all UI when the activity has been collected or is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((CodeScreen) activity).showProgress(false);

        if (s.equals("error")) {
            Toast.makeText(activity, "Check internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            handleResponse(activity, s);
        }
    }
}
