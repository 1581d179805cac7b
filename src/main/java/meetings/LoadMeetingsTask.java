package meetings;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.models.Meeting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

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
            MaterialDetail detail = detailRef.get();
            String url = detail.getResources().getString(R.string.base_url)
                    + "/api/study_material/meetings/" + detail.material.getId();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String response) {
        MaterialDetail detail = detailRef.get();
        if (detail == null || detail.isFinishing() || response.equals("error")) {
            return;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Meeting[] meetings = mapper.readValue(response, Meeting[].class);
            detail.showMeetings(new ArrayList<>(Arrays.asList(meetings)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
