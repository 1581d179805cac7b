/*
 * Syncs the wallet identified by syncId for the search screen and then reloads its materials.
 * doInBackground calls the wallet sync endpoint with the sync id and the device string resource,
 * closes the reader and disconnects, and returns the trimmed body or "error". onPostExecute first
 * tells the screen to show its materials, then either shows a connection toast or applies the
 * response. A successful sync stores the wallet id and balance in the screen's preferencesManager,
 * resets the local material tables and asks the screen to refresh its materials.
 */
package app.studymaterial.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.home.search;

import app.database.StudyMaterialStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncWalletTask extends AsyncTask<Void, Void, String> {
    String syncId;
    /**
     * The search screen supplies the context for resources, storage and dialogs, and it receives
     * the wallet values.
     */
    private search searchActivity;

    public SyncWalletTask(search searchActivity, String syncId) {
        this.searchActivity = searchActivity;
        this.syncId = syncId;
    }

    /**
     * Expects {success, message, data:{wallet_id, wallet_balance}}; on failure, the server message
     * is shown in an error dialog.
     */
    private void handleSyncResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject subjsonObj = jsonObject.getJSONObject("data");
                searchActivity.preferencesManager.setWalletId(subjsonObj.getString("wallet_id"));
                searchActivity.preferencesManager.setWalletBalance(subjsonObj.getInt("wallet_balance"));
                StudyMaterialStore materialStore = new StudyMaterialStore(searchActivity);
                // The tables are reset only after the new wallet values are stored, and
                // refreshMaterials is called after the reset.
                materialStore.resetTables();
                searchActivity.refreshMaterials();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(searchActivity);
                builder.setTitle("Error");
                builder.setMessage(jsonObject.getString("message"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dxn, int whichButton) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // For example, sync id "S1" gives base_url + "/api/renrebex/wallet/sync/S1/" followed by
        // the device string resource.
        String url = searchActivity.getResources().getString(R.string.base_url)
                + "/api/renrebex/wallet/sync/" + syncId + "/"
                + searchActivity.getResources().getString(R.string.device);
        HttpURLConnection httpURLConnection = null;
        try {
            URL url2 = new URL(url);
            httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.connect();
            BufferedReader buffered = new BufferedReader(
                    new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder responseBuilder = new StringBuilder();
            String nxtLine;
            while (true) {
                if ((nxtLine = buffered.readLine()) == null) break;
                responseBuilder.append(nxtLine);
            }
            buffered.close();
            String response = responseBuilder.toString().trim();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the return path and the exception path, releasing the connection either
            // way.
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Called before the result is checked, so the materials view is shown even when the
        // request failed.
        searchActivity.showMaterials();
        if (s.equals("error")) {
            Toast.makeText(searchActivity, "Check internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            handleSyncResponse(s);
        }
    }
}
