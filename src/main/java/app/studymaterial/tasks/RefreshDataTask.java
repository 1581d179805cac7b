/*
 * Replaces the locally stored study materials and spaces with the server's current set and then
 * reopens the space detail screen. doInBackground fetches the data for the session user and, still
 * on the background thread, parses and saves it through storeRefreshedData before returning
 * "done"; only a network or read failure returns "error". onPostExecute hides the activity's
 * progress bar and starts a new SpaceDetailActivity without inspecting the result, so the screen
 * is reopened after a failed refresh as well.
 */
package app.studymaterial.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.models.StudySpace;
import com.renrebex.renrebex.models.material.Study_material;

import app.database.StudyMaterialStore;
import app.db.StudySpaceRepository;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class RefreshDataTask extends AsyncTask<Void, Void, String> {
    WeakReference<SpaceDetailActivity> activityRef;

    public RefreshDataTask(WeakReference<SpaceDetailActivity> activityRef) {
        this.activityRef = activityRef;
    }

    /**
     * Expects {success, data:{materials:[...], spaces:[...]}}; if success is false, local data is
     * left unchanged. Exceptions are caught here, so a bad body never reaches doInBackground's
     * catch.
     */
    private void storeRefreshedData(String response) {
        SpaceDetailActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                StudyMaterialJsonParser parser = new StudyMaterialJsonParser();
                ArrayList<Study_material> materials = parser.parseStudyMaterials(
                        mapper, dataObject.getJSONArray("materials"), new int[0]);
                // Both lists are fully parsed before anything local is touched.
                ArrayList<StudySpace> spaces = parser.parseStudySpaces(mapper, dataObject.getJSONArray("spaces"));
                // Local tables are cleared only once the response has been read
                StudyMaterialStore studyMaterialStore = new StudyMaterialStore(MyApplication.getAppContext());
                studyMaterialStore.resetTables();
                studyMaterialStore = new StudyMaterialStore(MyApplication.getAppContext());
                // Materials are written before spaces; if saving materials throws, the spaces are
                // not saved even though the reset has already run.
                studyMaterialStore.saveMaterials(materials);
                StudySpaceRepository studySpaceRepository = new StudySpaceRepository(MyApplication.getAppContext());
                studySpaceRepository.saveStudySpaces(spaces);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // For example, user id 42 gives base_url + "/api/study_material/refresh2/42"; 0 is the
        // fallback id.
        String url = MyApplication.getAppContext().getResources().getString(R.string.base_url)
                + "/api/study_material/refresh2/" + UserSession.getUserIdOrDefault(0);
        try {
            URL url2 = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.connect();
            BufferedReader buffered = new BufferedReader(
                    new InputStreamReader(httpURLConnection.getInputStream()));

            StringBuilder responseBuilder = new StringBuilder();
            String nxtLine;
            while (true) {
                if ((nxtLine = buffered.readLine()) == null) break;
                responseBuilder.append(nxtLine);
            }
            String response = responseBuilder.toString().trim();

            // Storage happens here on the worker thread, so onPostExecute only handles UI.
            storeRefreshedData(response);
            // Returned even when storeRefreshedData skipped or failed, because it catches its own
            // errors.
            return "done";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        SpaceDetailActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The progress bar is hidden before the new screen is started.
        activity.progressBar.setVisibility(View.GONE);
        activity.startActivity(new Intent(activity, SpaceDetailActivity.class));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
