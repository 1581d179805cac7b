/*
 * Buys the study material shown on a MaterialDetail screen and updates the local copy with the
 * result. doInBackground sends a GET carrying the material id and the session user id and returns
 * the trimmed body or "error". onPostExecute hides the wait layout and, for a real body, applies
 * it through handlePurchaseResponse before rebinding the screen's views. A successful purchase
 * updates the wallet balance held by the screen's themeHelper, marks the material purchased and
 * saves it, so the rebind reflects the new state.
 */
package app.studymaterial.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;

import app.database.StudyMaterialStore;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseMaterialTask extends AsyncTask<Void, Void, String> {
    /**
     * Read from both the background thread and the main thread.
     */
    WeakReference<MaterialDetail> detailRef;

    public PurchaseMaterialTask(WeakReference<MaterialDetail> ref) {
        this.detailRef = ref;
    }

    /**
     * Expects {success, message, data:{wallet:{wallet_balance}}}. When success is false, the
     * server message is shown and nothing local changes.
     */
    private void handlePurchaseResponse(String response) {
        MaterialDetail detail = detailRef.get();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                JSONObject walletObject = dataObject.getJSONObject("wallet");
                detail.themeHelper.setWalletBalance(walletObject.getInt("wallet_balance"));
                // Sets the purchased flag on the screen's own material instance before saving, so
                // the following bindViews sees the change.
                detail.material.setPurchased(1);
                new StudyMaterialStore(detail).saveMaterial(detail.material);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(detail);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // If the screen is gone, get() returns null and the resulting exception is caught
            // below, which yields "error". For example, material 15 and user 3 give
            // ".../purchase_material2/15/3".
            String url = detailRef.get().getResources().getString(R.string.base_url)
                    + "/api/study_material/purchase_material2/"
                    + detailRef.get().material.getId()
                    + "/" + UserSession.currentUser.getId();
            URL url2 = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url2.openConnection();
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
            String response = responseBuilder.toString().trim();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        MaterialDetail detail = detailRef.get();
        if (detail == null || detail.isFinishing()) {
            return;
        }
        detail.hideWaitLayout();
        if (s.equals("error")) {
            Toast.makeText(detail, "Check internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            handlePurchaseResponse(s);
            // Runs after the response is handled, whether or not the server reported success.
            detail.bindViews();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
