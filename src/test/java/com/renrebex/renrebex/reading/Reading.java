package com.renrebex.renrebex.reading;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.Study_material;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import app.session.UserSession;
import backend.BackendServer;

/** What the reading tests share: a session, a purchase, a material and its download. */
final class Reading {
    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Reading() {
    }

    /**
     * The seed user logged in with their synced wallet, as login leaves session and settings, on
     * a device where the storage permissions the download asks for are granted.
     */
    static void login(BackendServer backend, int userId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserSession.currentUser = JSON.readValue(backend.find("users", userId).toString(), User.class);
        PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
        preferences.setLoggedInUserId(userId);
        preferences.setWalletId(backend.find("users", userId).path("wallet_id").asText());
    }

    /** Pays the price into the wallet (the only way money comes in) and buys through the server. */
    static void buy(BackendServer backend, int userId, int materialId) throws Exception {
        backend.creditWallet(userId, backend.find("materials", materialId).path("price").asInt());
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(base
                + "/api/study_material/purchase_material2/" + materialId + "/" + userId).openConnection();
        if (!new String(connection.getInputStream().readAllBytes()).contains("\"success\":true")) {
            throw new AssertionError("purchase refused");
        }
    }

    /** The material as the explore list hands it to the detail screen: the server's row and admin. */
    static Study_material material(BackendServer backend, int id) throws Exception {
        Study_material material = JSON.readValue(backend.find("materials", id).toString(), Study_material.class);
        material.setAdmin(JSON.readValue(backend.find("users", material.getAdmin_id()).toString(), User.class));
        return material;
    }

    static MaterialDetail openDetail(BackendServer backend, int id) throws Exception {
        StudyMaterialState.studyMaterial = material(backend, id);
        return Robolectric.buildActivity(MaterialDetail.class).setup().get();
    }

    /** Taps Download (or Update) and waits until the progress card is gone again. */
    static void download(MaterialDetail detail) {
        detail.findViewById(R.id.downloadButton).performClick();
        TestSupport.waitFor(() -> detail.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
    }

    /** Opens the detail of a bought material and downloads it. */
    static MaterialDetail downloaded(BackendServer backend, int userId, int materialId) throws Exception {
        login(backend, userId);
        buy(backend, userId, materialId);
        MaterialDetail detail = openDetail(backend, materialId);
        download(detail);
        return detail;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out so that its rows exist, and returns the row at this position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void press(Dialog dialog, int which) {
        ((Button) dialog.findViewById(which)).performClick();
    }
}
