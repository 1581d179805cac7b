/*
 * Fetches the meetings of the material open on a MaterialDetail screen in the background, then, on
 * the main thread, parses the JSON array into Meeting objects and passes them as a list to that
 * screen's showMeetings. The screen is held through a weak reference, and a failed request travels
 * from doInBackground to onPostExecute as the string "error".
 */
package meetings;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.models.Meeting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import app.net.ServerRequest;

/**
 * Fetches the live classes (meetings) of the material shown in MaterialDetail and hands them to
 * its showMeetings. Nothing is shown when the call fails.
 */
public class LoadMeetingsTask extends AsyncTask<Void, Void, String> {
    WeakReference<MaterialDetail> detailRef;

    public LoadMeetingsTask(WeakReference<MaterialDetail> ref) {
        this.detailRef = ref;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return ServerRequest.get("/api/study_material/meetings/" + detailRef.get().material.getId(), 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String response) {
        MaterialDetail detail = detailRef.get();
        // Stops if the screen was collected or is closing, or if the request failed; a server body
        // that is exactly "error" is treated the same way.
        if (detail == null || detail.isFinishing() || response.equals("error")) {
            return;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Fields in the JSON that Meeting does not declare are skipped instead of failing the
            // parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Meeting[] meetings = mapper.readValue(response, Meeting[].class);
            // The fixed-size array is copied into an ArrayList because showMeetings takes that
            // type.
            detail.showMeetings(new ArrayList<>(Arrays.asList(meetings)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
