/*
 * Robolectric tests exercise buying a material on MaterialDetail and reading WalletActivity
 * against a fresh backend, signed in as user 1 with an empty wallet. openDetail reaches the detail
 * screen the way a user would: a search in MaterialListActivity, a tap on the first card, then an
 * activity built from the Intent that tap started. Dialogs are found by their text through
 * TestSupport.dialogWith and confirmed with click. The backend field lets a test credit a wallet
 * and read the users and purchases tables directly.
 */
package com.renrebex.renrebex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.home.WalletActivity;
import com.renrebex.renrebex.activities.space.MaterialListActivity;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import app.database.StudyMaterialStore;
import backend.BackendServer;

/** Buying a material from the wallet, and the wallet screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Kept so tests can credit wallets and check server rows after the screens act.
     */
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        Home.login(1);
    }

    /** The detail screen of the first material found for the query, opened from its card. */
    static MaterialDetail openDetail(String query) {
        MaterialListActivity list = ExploreTest.materialList("EXPLORE", 0);
        ExploreTest.search(list, () -> ((androidx.appcompat.widget.SearchView) list.findViewById(R.id.searchView)).setQuery(query, true));
        RecyclerView materials = list.findViewById(R.id.materialsRecView);
        Home.waitForItems(materials, 1);
        materials.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started Intent is built into an activity here, because the card tap only records the
        // Intent.
        return Robolectric.buildActivity(MaterialDetail.class, TestSupport.started(list)).setup().get();
    }

    /**
     * Presses the positive button of an AppCompat AlertDialog, which is how the purchase
     * confirmations are accepted.
     */
    static void click(DialogInterface dialog) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void purchaseIsRefusedWithAnEmptyWalletAndGoesThroughOnceCredited() {
        MaterialDetail detail = openDetail("Physics");
        detail.findViewById(R.id.purchaseButton).performClick();
        // With nothing in the wallet the purchase asks for a top-up; confirming it opens
        // WalletActivity and stores nothing as purchased.
        click(TestSupport.dialogWith("Top up your Wallet"));
        Intent wallet = TestSupport.started(detail);
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertFalse(new StudyMaterialStore(detail).getPurchasedMaterialIds().contains(1));

        // Crediting 500 and buying leaves 0 on both the server and in the saved preferences, so
        // the purchase cost exactly the credited 500.
        backend.creditWallet(1, 500);
        detail.findViewById(R.id.purchaseButton).performClick();
        click(TestSupport.dialogWith("Proceed with purchase?"));
        TestSupport.waitFor(() -> new StudyMaterialStore(detail).getPurchasedMaterialIds().contains(1));
        assertEquals(0, backend.find("users", 1).path("wallet_balance").asInt());
        assertEquals(0, new PreferencesManager(detail).getWalletBalance());
        assertEquals(View.GONE, detail.findViewById(R.id.purchaseButton).getVisibility());
    }

    @Test
    public void purchaseRefusedByTheServerAfterAStaleCheckLeavesTheMaterialUnbought() throws Exception {
        backend.creditWallet(1, 500);
        MaterialDetail detail = openDetail("Physics");
        detail.findViewById(R.id.purchaseButton).performClick();
        // The confirm dialog is built from the balance check made when the button was pressed,
        // before the balance changes below.
        DialogInterface proceed = TestSupport.dialogWith("Proceed with purchase?");
        // The balance is spent elsewhere before Proceed is pressed.
        try (InputStream in = new URL(detail.getString(R.string.base_url) + "/api/study_material/purchase_material2/3/1").openStream()) {
            // Reading the whole response makes the direct purchase finish on the server before
            // Proceed is pressed.
            in.readAllBytes();
        }
        click(proceed);
        // The server refuses the stale purchase and reports the NGN 200 left after the direct
        // request.
        TestSupport.dialogWith("your wallet balance is NGN 200");
        assertFalse(new StudyMaterialStore(detail).getPurchasedMaterialIds().contains(1));
        // The only purchase row for user 1 is the one the direct request made, so the refused
        // purchase recorded nothing.
        assertEquals(1, backend.where("purchases", "user_id", 1).size());
    }

    @Test
    public void walletShowsTheBalanceAndTransactions() {
        Home.login(2);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        RecyclerView list = wallet.findViewById(R.id.transactionsRecView);
        // User 2's wallet has a NGN 0 balance and two transactions; the first row, a NGN 300
        // reversal, is stroked red and the second green.
        Home.waitForItems(list, 2);
        assertEquals("NGN 0", ((TextView) wallet.findViewById(R.id.walletBalanceTextView)).getText().toString());
        View debit = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Wallet top-up reversed", ((TextView) debit.findViewById(R.id.tvNarration)).getText().toString());
        assertEquals("Amount: NGN 300", ((TextView) debit.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(wallet.getColor(R.color.red), ((MaterialCardView) debit).getStrokeColor());
        assertEquals(wallet.getColor(R.color.green),
                ((MaterialCardView) list.findViewHolderForAdapterPosition(1).itemView).getStrokeColor());
    }
}
