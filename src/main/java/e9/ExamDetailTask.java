/*
 * Runs a GET on a background thread for the exam with the entered code, keyed by the session
 * user's id (0 when there is none). On the main thread it parses the reply with a fields-only
 * Jackson mapper. On success the exam is stored in StudyMaterialState.studyMaterialExam before
 * startExam is called; otherwise the server's message, or a connection message, is shown. The
 * activity must implement CodeScreen, or the casts fail.
 */
package e9;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.net.ServerRequest;
import app.studymaterial.tasks.CodeScreen;
import app.session.UserSession;

/**
 * Fetches the exam with a code ({success, message, data}) and starts it on the screen that asked
 * (the space screen or the home), or shows why the server refused it.
 */
public class ExamDetailTask extends AsyncTask<Void, Void, String> {
    /**
     * Ignores getters and setters and reads fields of any visibility, matching
     * Study_material_exam's field annotation. Unknown keys are left to that class's ignoreUnknown
     * setting.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    /**
     * Held weakly, so an activity that has closed can be collected while the request runs.
     */
    WeakReference<AppCompatActivity> activityRef;
    String code;

    public ExamDetailTask(WeakReference<AppCompatActivity> activityRef, String code) {
        this.activityRef = activityRef;
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Uri.encode keeps a code that contains "/" or spaces as a single path segment.
        return ServerRequest.get("/api/exam/get_exam/" + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(code), 5000);
    }

    @Override
    protected void onPostExecute(String s) {
        AppCompatActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((CodeScreen) activity).showProgress(false);
        String message = "Check internet connection!";
        // Only a reply other than "error" is parsed. Malformed JSON falls through to the
        // connection message.
        if (!s.equals("error")) {
            try {
                JsonNode root = MAPPER.readTree(s);
                if (root.path("success").asBoolean()) {
                    // Stored before startExam runs, so the exam is already in place when the next
                    // screen starts.
                    StudyMaterialState.studyMaterialExam = MAPPER.treeToValue(root.get("data"), Study_material_exam.class);
                    ((CodeScreen) activity).startExam();
                    return;
                }
                // A refusal without a message key gives an empty toast, because path(...).asText()
                // returns "" for a missing node.
                message = root.path("message").asText();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
