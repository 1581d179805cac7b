package app.account.tasks;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The HTTP calls of the account tasks, made on their background threads: a form POST or a GET on
 * base_url. The reply body comes back trimmed, or "error" when the server could not be reached.
 */
public class ServerRequest {

    public static String post(String path, Map<String, String> data) {
        try {
            byte[] body = StudyMaterialHelper.encodeFormData(data);
            HttpURLConnection con = open(path);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setFixedLengthStreamingMode(body.length);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = con.getOutputStream()) {
                os.write(body);
            }
            return read(con);
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    public static String get(String path) {
        try {
            HttpURLConnection con = open(path);
            con.setRequestMethod("GET");
            return read(con);
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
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

    private static HttpURLConnection open(String path) throws IOException {
        URL url = new URL(MyApplication.getAppContext().getResources().getString(R.string.base_url) + path);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(10000);
        return con;
    }

    private static String read(HttpURLConnection con) throws IOException {
        StringBuilder content = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                content.append(line);
            }
        }
        return content.toString().trim();
    }
}
