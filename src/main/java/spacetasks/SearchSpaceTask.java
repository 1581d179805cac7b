package spacetasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.models.StudySpace;

import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Explore search at the root of the space screen: the matching spaces and materials come back as
 * one unsaved space (id 0). null means the search failed.
 */
public class SearchSpaceTask extends AsyncTask<Void, Void, StudySpace> {
    WeakReference<SpaceDetailActivity> activityRef;
    String query;
    String baseUrl;

    public SearchSpaceTask(WeakReference<SpaceDetailActivity> activityRef, String query) {
        this.activityRef = activityRef;
        this.query = query;
        this.baseUrl = activityRef.get().getString(R.string.base_url);
    }

    @Override
    protected StudySpace doInBackground(Void... voids) {
        try {
            String url = baseUrl + "/api/study_space/search/" + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(query);
            JSONObject jsonObject = new JSONObject(get(url));
            if (!jsonObject.getBoolean("success"))
                return null;
            JSONObject data = jsonObject.getJSONObject("data");
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            StudyMaterialJsonParser parser = new StudyMaterialJsonParser();
            StudySpace space = new StudySpace();
            space.setSpaces(parser.parseStudySpaces(mapper, data.getJSONArray("spaces")));
            space.setMaterials(parser.parseStudyMaterials(mapper, data.getJSONArray("materials"), new int[0]));
            return space;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(StudySpace space) {
        SpaceDetailActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        activity.progressBar.setVisibility(View.GONE);
        if (space == null) {
            activity.showNoInternetState();
        } else {
            activity.setStudySpace(space);
            activity.refreshSpaceView();
        }
    }

    /** The trimmed body of a GET, with line breaks dropped. */
    public static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5000);
        connection.connect();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        return builder.toString().trim();
    }
}
