/*
 * Runs a space search for the current user and packs the matching spaces and materials into a new
 * StudySpace that SpaceDetailActivity then shows as its current space. A request or parse error,
 * or a response whose "success" is false, gives a null result. The static show turns null into the
 * screen's no-internet state, and SpaceLoadTask reuses it for its own result.
 */
package spacetasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.models.StudySpace;

import app.net.ServerRequest;
import app.session.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Explore search at the root of the space screen: the matching spaces and materials come back as
 * one unsaved space (id 0). null means the search failed.
 */
public class SearchSpaceTask extends AsyncTask<Void, Void, StudySpace> {
    WeakReference<SpaceDetailActivity> activityRef;
    String query;

    public SearchSpaceTask(WeakReference<SpaceDetailActivity> activityRef, String query) {
        this.activityRef = activityRef;
        this.query = query;
    }

    @Override
    protected StudySpace doInBackground(Void... voids) {
        try {
            // The user id falls back to 0 when nobody is logged in, and Uri.encode keeps
            // characters such as '/' or spaces inside one path segment.
            JSONObject jsonObject = new JSONObject(ServerRequest.get("/api/study_space/search/"
                    + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(query), 5000));
            if (!jsonObject.getBoolean("success"))
                return null;
            JSONObject data = jsonObject.getJSONObject("data");
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            StudyMaterialJsonParser parser = new StudyMaterialJsonParser();
            // The wrapper is never saved or given an id; only its sub-spaces and materials are
            // filled from the response.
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
        show(activityRef.get(), space);
    }

    /** Shows a space loaded for the screen, or the no-internet state when it is null. */
    static void show(SpaceDetailActivity activity, StudySpace space) {
        // The activity may have been collected or closed while the request ran; in that case
        // nothing is touched.
        if (activity == null || activity.isFinishing())
            return;
        // The progress bar is hidden for both outcomes, before either the result or the
        // no-internet state is shown.
        activity.progressBar.setVisibility(View.GONE);
        if (space == null) {
            activity.showNoInternetState();
        } else {
            activity.setStudySpace(space);
            activity.refreshSpaceView();
        }
    }
}
