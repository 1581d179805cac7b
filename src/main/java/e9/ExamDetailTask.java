package e9;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.net.ServerRequest;
import app.session.UserSession;

/**
 * Fetches the exam with a code ({success, message, data}) and starts it on the space screen, or
 * shows why the server refused it.
 */
public class ExamDetailTask extends AsyncTask<Void, Void, String> {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    WeakReference<SpaceDetailActivity> activityRef;
    String code;

    public ExamDetailTask(WeakReference<SpaceDetailActivity> activityRef, String code) {
        this.activityRef = activityRef;
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ServerRequest.get("/api/exam/get_exam/" + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(code), 5000);
    }

    @Override
    protected void onPostExecute(String s) {
        SpaceDetailActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        String message = "Check internet connection!";
        if (!s.equals("error")) {
            try {
                JsonNode root = MAPPER.readTree(s);
                if (root.path("success").asBoolean()) {
                    StudyMaterialState.studyMaterialExam = MAPPER.treeToValue(root.get("data"), Study_material_exam.class);
                    activity.startExam();
                    return;
                }
                message = root.path("message").asText();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
