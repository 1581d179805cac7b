/*
 * Shows the logged-in user's wallet. onCreate sets up the toolbar and views and calls loadWallet,
 * which starts WalletTask. The task's response comes back to showWallet on the main thread, which
 * fills the balance, the ID and the transaction list, or else shows a state panel whose "Try
 * Again" button calls loadWallet again. The loaded balance is also stored in PreferencesManager.
 */
package com.renrebex.renrebex.activities.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.wallet.Transaction;

import app.adapters.TransactionAdapter;
import app.net.ServerRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The wallet: the logged-in user's balance and transaction history, both from the server.
 */
public class WalletActivity extends AppCompatActivity {
    PreferencesManager preferencesManager;
    TextView balanceTextView, walletIdTextView;
    RecyclerView transactionsList;
    ProgressBar progressBar;
    View stateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        preferencesManager = new PreferencesManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only works after setSupportActionBar; the title is drawn by
        // StudyMaterialHelper, not by the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        StudyMaterialHelper.setToolbarTitle(toolbar, "Wallet", false);
        balanceTextView = findViewById(R.id.walletBalanceTextView);
        walletIdTextView = findViewById(R.id.walletIdTextView);
        transactionsList = findViewById(R.id.transactionsRecView);
        transactionsList.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        stateLayout = findViewById(R.id.stateLayout);
        loadWallet();
    }

    /**
     * Hides any earlier state panel before the request, because a successful showWallet never
     * hides it.
     */
    void loadWallet() {
        stateLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new WalletTask(this).execute();
    }

    void showWallet(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            // A reply with success false shows the server's message; the retry button is hidden
            // after showState has shown and wired it.
            if (!json.getBoolean("success")) {
                showState(R.drawable.ic_baseline_person_24, json.getString("message"));
                stateLayout.findViewById(R.id.button).setVisibility(View.GONE);
                return;
            }
            JSONObject data = json.getJSONObject("data");
            JSONObject wallet = data.getJSONObject("wallet");
            // The balance is stored as an int before it is displayed, so getWalletBalance returns
            // the latest loaded value.
            preferencesManager.setWalletBalance(wallet.getInt("wallet_balance"));
            // formatNaira takes a string, so the int is converted first; for example, 2500 becomes
            // "2500" before formatting.
            balanceTextView.setText(StudyMaterialHelper.formatNaira(String.valueOf(wallet.getInt("wallet_balance"))));
            walletIdTextView.setText("Wallet ID: " + wallet.getString("wallet_id"));
            // The org.json array is turned back into text so Jackson can bind it to Transaction
            // objects; any mismatch falls into the catch below.
            ArrayList<Transaction> transactions = new ObjectMapper().readValue(
                    data.getJSONArray("transactions").toString(), new TypeReference<ArrayList<Transaction>>() {});
            transactionsList.setAdapter(new TransactionAdapter(this, transactions));
            // The adapter is still set for an empty list, and the empty panel is then shown with
            // its retry button hidden.
            if (transactions.isEmpty()) {
                showState(R.drawable.empty_folder, "No transactions yet");
                stateLayout.findViewById(R.id.button).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure, such as a non-JSON body, a missing key or a failed bind, is reported as
            // no connection.
            e.printStackTrace();
            showState(R.drawable.no_wifi, "No Internet Connection!");
        }
    }

    /**
     * Every state panel gets a "Try Again" button wired to loadWallet; callers that don't want the
     * button hide it afterwards.
     */
    private void showState(int image, String title) {
        StudyMaterialHelper.showEmptyState(stateLayout, image, title, "");
        Button button = stateLayout.findViewById(R.id.button);
        button.setText("  Try Again  ");
        button.setOnClickListener(v -> loadWallet());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** GET /api/exampleapp/wallet/transactions/{userId}: the wallet and its transactions. */
    static class WalletTask extends AsyncTask<Void, Void, String> {
        /**
         * Weak, so the pending request does not keep the screen alive.
         */
        final WeakReference<WalletActivity> activityRef;
        final String path;

        WalletTask(WalletActivity activity) {
            activityRef = new WeakReference<>(activity);
            // Built on the main thread when the task is created; with no stored user, the ID reads
            // as 0.
            path = "/api/exampleapp/wallet/transactions/" + activity.preferencesManager.getLoggedInUserId();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return ServerRequest.get(path, 5000);
        }

        @Override
        protected void onPostExecute(String response) {
            WalletActivity activity = activityRef.get();
            // The result is dropped once the screen is gone or finishing, so a closed screen's
            // views are never touched.
            if (activity != null && !activity.isFinishing()) activity.showWallet(response);
        }
    }
}
