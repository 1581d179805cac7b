package app.net;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's HTTP calls on base_url, made on the tasks' background threads: a form POST, a GET or a
 * DELETE. The reply body comes back trimmed, or "error" when the server could not be reached.
 */
public class ServerRequest {

    public static String post(String path, Map<String, String> data) {
        return send("POST", path, data, 10000);
    }

    public static String get(String path) {
        return send("GET", path, null, 10000);
    }

    /** A GET that gives up connecting after connectTimeout milliseconds. */
    public static String get(String path, int connectTimeout) {
        return send("GET", path, null, connectTimeout);
    }

    public static String delete(String path) {
        return send("DELETE", path, null, 10000);
    }

    /** Whether a JSON reply says "success": true. */
    public static boolean succeeded(String reply) {
        try {
            return new JSONObject(reply).getBoolean("success");
        } catch (JSONException e) {
            return false;
        }
    }

    /** The reply's "message", or a connection hint when there was no reply. */
    public static String message(String reply) {
        try {
            return new JSONObject(reply).getString("message");
        } catch (JSONException e) {
            return "Check internet connection!";
        }
    }

    private static String send(String method, String path, Map<String, String> data, int connectTimeout) {
        try {
            URL url = new URL(MyApplication.getAppContext().getResources().getString(R.string.base_url) + path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(connectTimeout);
            con.setRequestMethod(method);
            if (data != null) {
                byte[] body = StudyMaterialHelper.encodeFormData(data);
                con.setDoOutput(true);
                con.setFixedLengthStreamingMode(body.length);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(body);
                }
            }
            StringBuilder content = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    content.append(line);
                }
            }
            return content.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }
}
