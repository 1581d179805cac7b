/*
 * Searches spaces on the server for a query and hands the list to SpaceListActivity, or switches
 * that screen to its no-internet state. It calls the same search endpoint as SearchSpaceTask, but
 * keeps only the "spaces" array. Any error or a false "success" gives null.
 */
package tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.space.SpaceListActivity;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.models.StudySpace;

import app.net.ServerRequest;
import app.session.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Online space search for the space list. null means the search failed.
 */
public class SearchSpacesTask extends AsyncTask<Void, Void, ArrayList<StudySpace>> {
    WeakReference<SpaceListActivity> activityRef;
    String query;

    public SearchSpacesTask(WeakReference<SpaceListActivity> activityRef, String query) {
        this.activityRef = activityRef;
        this.query = query;
    }

    @Override
    protected ArrayList<StudySpace> doInBackground(Void... voids) {
        try {
            JSONObject jsonObject = new JSONObject(ServerRequest.get("/api/study_space/search/"
                    + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(query), 5000));
            if (!jsonObject.getBoolean("success"))
                return null;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Only data.spaces is read; the materials that the same endpoint returns are dropped
            // here.
            return new StudyMaterialJsonParser().parseStudySpaces(mapper, jsonObject.getJSONObject("data").getJSONArray("spaces"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<StudySpace> spaces) {
        SpaceListActivity activity = activityRef.get();
        // The screen may have been closed during the request; in that case no view is touched.
        if (activity == null || activity.isFinishing())
            return;
        activity.progressBar.setVisibility(View.GONE);
        // A null list means failure. An empty list is a successful search with no match and still
        // goes to showSpaces.
        if (spaces == null) {
            activity.showNoInternet();
        } else {
            activity.setSpaces(spaces);
            activity.showSpaces();
        }
    }
}
