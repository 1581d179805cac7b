/*
 * Takes the exam from StudyMaterialState when it is constructed, then builds and POSTs a form on a
 * background thread. The form holds the exam's id, the user id, the stored result counts and each
 * question's chosen index. Back on the main thread it hides the progress view. A success reply
 * deletes the saved copy by exam code and shows the result, a refusal shows the server's message,
 * and any reply that cannot be parsed shows the not-submitted state. A result must be set on the
 * exam before execute, since doInBackground reads it.
 */
package e9;

import android.os.AsyncTask;
import android.view.View;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.CBT_RESULT;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.exam.Study_material_exam;
import com.renrebex.renrebex.models.exam.Study_material_exam_result;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import app.net.ServerRequest;
import app.session.UserSession;

/**
 * Uploads the current exam's result with the chosen options, then shows the result, the server's
 * refusal, or the not-submitted state. A submitted exam's saved copy is deleted.
 */
public class ExamSubmitTask extends AsyncTask<Void, Void, String> {
    CBT_RESULT activity;
    /**
     * Captured at construction, so changing the shared exam afterwards does not affect this
     * submission.
     */
    Study_material_exam exam = StudyMaterialState.studyMaterialExam;

    public ExamSubmitTask(CBT_RESULT activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Study_material_exam_result result = exam.getResult();
        // One entry per question, in question order, joined by commas: chosen indices 2, 0 and 3
        // give "2,0,3".
        StringJoiner answers = new StringJoiner(",");
        for (Study_material_question question : exam.getQuestions()) {
            answers.add(String.valueOf(question.getUser_answer_index()));
        }
        // LinkedHashMap keeps the fields in the order they are put.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("exam_id", String.valueOf(exam.getId()));
        form.put("user_id", String.valueOf(UserSession.getUserIdOrDefault(0)));
        form.put("score", String.valueOf(result.getScore()));
        form.put("correct", String.valueOf(result.getCorrect()));
        form.put("total", String.valueOf(result.getTotal()));
        form.put("answered", String.valueOf(result.getAnswered()));
        form.put("answers", answers.toString());
        return ServerRequest.post("/api/exam/submit_exam", form);
    }

    @Override
    protected void onPostExecute(String s) {
        if (activity.isFinishing()) {
            return;
        }
        activity.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        try {
            // The "error" string from a failed request is not JSON, so it lands in the catch and
            // shows the not-submitted state, as does a reply with no success key.
            JSONObject response = new JSONObject(s);
            if (response.getBoolean("success")) {
                // The saved copy is deleted only after the server accepts the submission, so it is
                // kept after a refusal or a failure.
                Serializer.deleteSavedExamObject(activity, exam.getCode());
                activity.showResult();
            } else {
                // A refusal with no message key throws JSONException here, which also leads to
                // showSubmitFailed.
                activity.showMessage(response.getString("message"));
            }
        } catch (JSONException e) {
            activity.showSubmitFailed();
        }
    }
}
