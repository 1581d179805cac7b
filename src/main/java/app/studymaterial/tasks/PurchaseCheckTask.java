/*
 * Fetches the user's wallet balance in the background and then, on the UI thread, shows a dialog
 * that either sends the user to the wallet screen or starts a purchase of the current material.
 * When the material is downloaded, its locally stored price is refreshed from the server before
 * the balance is requested. Both requests run in one try block, so a failed price refresh also
 * skips the balance request and reports an error. The activity, its material and its themeHelper
 * are shared state, read through a weak reference at each use.
 */
package app.studymaterial.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.home.WalletActivity;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;

import app.database.StudyMaterialStore;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class PurchaseCheckTask extends AsyncTask<Void, Void, String> {

    /**
     * Held weakly so that a pending task does not keep the activity alive; each use calls get()
     * again.
     */
    WeakReference<MaterialDetail> activityRef;

    // Constructor to pass the activity context.
    public PurchaseCheckTask(WeakReference<MaterialDetail> activity) {
        this.activityRef = activity;
    }

    /**
     * Any IOException propagates to doInBackground's catch, so it turns into the "error" result
     * there.
     */
    private void fetchAndStorePrice() throws IOException {

        // build url for getting the price of the study material
        String base_url = activityRef.get().getResources().getString(R.string.base_url);
        String urlString = base_url + "/api/study_material/price/" + activityRef.get().material.getId();

        // Create the URL object
        URL url = new URL(urlString);

        // Open a connection to the URL
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        // Set the request method to GET
        urlConnection.setRequestMethod("GET");
        // Bounds only establishing the connection, not reading the body.
        urlConnection.setConnectTimeout(5000); // 5 seconds

        // Make the connection
        urlConnection.connect();

        // Get the response
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder response = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            // Lines are joined with no separator, so a body of "250\n" becomes "250" before the
            // trim.
            response.append(line);
        }

        // Store the latest price locally
        StudyMaterialStore db = new StudyMaterialStore(activityRef.get());
        // The price is stored as the trimmed response text under the material id as a string.
        db.updatePrice(String.valueOf(activityRef.get().material.getId()), response.toString().trim());

    }

    /**
     * Returns the trimmed balance text, or the sentinel "error" for any exception, which
     * onPostExecute checks for.
     */
    @Override
    protected String doInBackground(Void... params) {

        // build url for getting wallet balance
        String base_url = activityRef.get().getResources().getString(R.string.base_url);
        // The balance endpoint is keyed by the logged-in user id from themeHelper.
        String urlString = base_url + "/api/exampleapp/wallet/balance/" + activityRef.get().themeHelper.getLoggedInUserId();

        try {

            // first, check to update the latest price of the study material if it is downloaded
            if(activityRef.get().material.isDownloaded()) {
                // Runs before the balance request, so the dialog can compare against a freshly
                // stored price.
                fetchAndStorePrice();
            }

            // Create the URL object
            URL url = new URL(urlString);

            // Open a connection to the URL
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Set the request method to GET
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000); // 5 seconds

            // Make the connection
            urlConnection.connect();

            // Get the response
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder response = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            return response.toString().trim();

        } catch (Exception e) {
            e.printStackTrace();
            // The same sentinel covers network failures and a failed price refresh alike.
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String balance) {
        super.onPostExecute(balance);

        // Check if the activity is still alive
        final MaterialDetail activity = activityRef.get();
        // Skips all UI work if the activity was collected or is closing, since a dialog needs a
        // live window.
        if (activity == null || activity.isFinishing()) return;
        activity.hideWaitLayout();

        if(balance.equals("error")) {
            Toast.makeText(activity, "Check internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            // The balance is parsed as a whole number and cached in themeHelper before any dialog
            // is built.
            int dbal = Integer.parseInt(balance);
            activity.themeHelper.setWalletBalance(dbal);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            DialogInterface.OnClickListener onPositive;
            String buttonText;

            // Strict comparison: with a price of 500, a balance of 300 shows the top-up dialog,
            // while a balance of exactly 500 offers the purchase.
            if (dbal < activity.material.getPrice()) {
                //if user does not have sufficient balance
                builder.setMessage("This material costs " + activity.material.getPrice() + "\n\nBut you have just "+ dbal + " as your wallet balance. \n\nTop up your Wallet to purchase this material.");
                // Only opens WalletActivity; no purchase is attempted in this branch.
                onPositive = (dialogInterface, i) -> {
                    Intent intent = new Intent(activity, WalletActivity.class);
                    activity.startActivity(intent);
                };
                buttonText = "Go to Wallet";

            } else {
                builder.setMessage("This material costs NGN " + activity.material.getPrice() + "\n\nYou have NGN " + dbal + " as your wallet balance. \n\nProceed with purchase?");

                onPositive = (dialogInterface, i) -> {

                    // Login is checked when the button is tapped, not when the task ran.
                    if(!UserSession.isLoggedIn()) {
                        UserSession.showLoginDialog(activity, "Login to purchase this study material");
                    } else {
                        // show wait layout
                        activity.showWaitLayout();
                        // purchase material
                        PurchaseMaterialTask purchaseMaterialTask = new PurchaseMaterialTask(new WeakReference<>(activity));
                        // The wait layout is shown first, and the purchase task gets its own weak
                        // reference to the same activity.
                        purchaseMaterialTask.execute();
                    }
                };

                buttonText = "Proceed";
            }

            builder.setPositiveButton(buttonText, onPositive);

            // Empty handler; the dialog still closes because AlertDialog dismisses on any button
            // press.
            builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                //dismiss dialog
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }
}
