/*
 * Looks up a special code on the server and shows a dialog that describes it and offers the next
 * step. doInBackground sends the session user id and the code and returns the trimmed body or
 * "error". onPostExecute clears the CodeScreen progress indicator and passes the body to
 * showDialog. Depending on whether the material is already owned and whether a user is logged in,
 * the dialog offers Ok, Login or Purchase; Purchase starts a ProcessSpecialCodeTask with the same
 * activity and code. The activity must be a CodeScreen, because both the result callback and the
 * purchase action cast it.
 */
package app.studymaterial.tasks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;

import app.database.StudyMaterialStore;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCodeDetailsTask extends AsyncTask<Void, Void, String> {
    /**
     * Kept so the Purchase action can pass the same code to ProcessSpecialCodeTask.
     */
    String code;
    WeakReference<AppCompatActivity> activityRef;

    public SpecialCodeDetailsTask(WeakReference<AppCompatActivity> activityRef, String code) {
        this.activityRef = activityRef;
        this.code = code;
    }

    /**
     * Expects {success, message, data:{purchased, material_id}}. Each successful parse shows
     * exactly one dialog built from the server message; on a JSON error the exception is only
     * printed and no dialog appears.
     */
    private void showDialog(AppCompatActivity activity, String s) {
        Dialog dialog;
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getBoolean("success")) {
                boolean purchased;
                ArrayList<Integer> purchased_materials = new StudyMaterialStore(activity).getPurchasedMaterialIds();
                JSONObject subjsonobj = jsonObject.getJSONObject("data");
                // Owned if the server says so or the id is among the locally purchased ids. For
                // example, purchased false, material_id 7 and local ids [3, 7] give true, so only
                // an Ok button appears.
                if (subjsonobj.getBoolean("purchased") || purchased_materials.contains(subjsonobj.getInt("material_id"))) {
                    purchased = true;
                } else {
                    purchased = false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Message");
                builder.setMessage(jsonObject.getString("message"));
                // An unowned material gets a single action button whose caption and handler depend
                // on the login state.
                if (!purchased) {
                    String caption;
                    DialogInterface.OnClickListener onclick;
                    if (UserSession.isLoggedIn()) {
                        caption = "Purchase";
                        onclick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((CodeScreen) activity).showProgress(true);
                                new ProcessSpecialCodeTask(new WeakReference<>(activity), code).execute();
                            }
                        };
                    } else {
                        caption = "Login";
                        onclick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UserSession.redirectToLogin(activity);
                            }
                        };
                    }
                    builder.setPositiveButton(caption, onclick);
                } else {
                    // A null listener lets the button simply dismiss the dialog.
                    builder.setPositiveButton("Ok", null);
                }
                dialog = builder.create();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Error");
                builder.setMessage(jsonObject.getString("message"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dxn, int whichButton) {
                            }
                        });
                dialog = builder.create();
            }
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = MyApplication.getAppContext().getResources().getString(R.string.base_url)
                + "/api/study_material/special_code/get_details3/" + UserSession.getUserIdOrDefault(0) + "/" + code;
        try {
            URL url2 = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.connect();
            BufferedReader buffered = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder responseBuilder = new StringBuilder();
            String nxtLine;
            while (true) {
                if ((nxtLine = buffered.readLine()) == null) break;
                responseBuilder.append(nxtLine);
            }
            String response = responseBuilder.toString().trim();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only after an exception; onPostExecute turns it into a connection toast.
        return "error";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        AppCompatActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((CodeScreen) activity).showProgress(false);

        if (s.equals("error")) {
            Toast.makeText(activity, "Check internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            showDialog(activity, s);
        }
    }

}
