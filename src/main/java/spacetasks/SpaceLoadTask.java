/*
 * Downloads one study space by id for the current user and, through SearchSpaceTask.show, puts it
 * on SpaceDetailActivity or switches that screen to its no-internet state. A request error, a
 * parse error or a false "success" all give null.
 */
package spacetasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.models.StudySpace;

import app.net.ServerRequest;
import app.session.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Loads one space online with its admin, sub-spaces and materials. null means the load failed.
 */
public class SpaceLoadTask extends AsyncTask<Void, Void, StudySpace> {
    WeakReference<SpaceDetailActivity> activityRef;
    int spaceId;

    public SpaceLoadTask(WeakReference<SpaceDetailActivity> activityRef, int spaceId) {
        this.activityRef = activityRef;
        this.spaceId = spaceId;
    }

    @Override
    protected StudySpace doInBackground(Void... voids) {
        try {
            JSONObject jsonObject = new JSONObject(ServerRequest.get("/api/study_space/get_space/"
                    + UserSession.getUserIdOrDefault(0) + "/" + spaceId, 5000));
            if (!jsonObject.getBoolean("success"))
                return null;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Only data.study_space is parsed. It is written back to text so that Jackson can read
            // it into StudySpace, skipping fields the model lacks.
            return mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("study_space").toString(), StudySpace.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(StudySpace space) {
        // Uses the search task's display step, so a loaded space and a search result reach the
        // screen the same way.
        SearchSpaceTask.show(activityRef.get(), space);
    }
}
