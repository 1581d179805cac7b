package spacetasks;

import android.os.AsyncTask;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.models.StudySpace;

import app.session.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Loads one space online with its admin, sub-spaces and materials. null means the load failed.
 */
public class SpaceLoadTask extends AsyncTask<Void, Void, StudySpace> {
    WeakReference<SpaceDetailActivity> activityRef;
    int spaceId;
    String baseUrl;

    public SpaceLoadTask(WeakReference<SpaceDetailActivity> activityRef, int spaceId) {
        this.activityRef = activityRef;
        this.spaceId = spaceId;
        this.baseUrl = activityRef.get().getString(R.string.base_url);
    }

    @Override
    protected StudySpace doInBackground(Void... voids) {
        try {
            String url = baseUrl + "/api/study_space/get_space/" + UserSession.getUserIdOrDefault(0) + "/" + spaceId;
            JSONObject jsonObject = new JSONObject(SearchSpaceTask.get(url));
            if (!jsonObject.getBoolean("success"))
                return null;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("study_space").toString(), StudySpace.class);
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
}
