/*
 * Static helpers for the account tests. They read a backend user record into the app's User model,
 * find the activity an activity last started, wait for the latest toast, set or read a text view
 * by id, and fetch the latest dialog shown.
 */
package com.renrebex.renrebex.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.models.User;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** What the account tests share. */
final class Accounts {
    private Accounts() {
    }

    /** A user as the server hands it to the app (the login reply's "user"). */
    static User user(BackendServer server, int id) throws Exception {
        // Turns the stored record into JSON text and binds it to User with Jackson, so a missing
        // or unreadable record surfaces as an exception in the test.
        return new ObjectMapper().readValue(server.find("users", id).toString(), User.class);
    }

    static String nextScreen(Activity activity) {
        return TestSupport.started(activity).getComponent().getClassName();
    }

    static String toast() {
        // A toast may follow background work, so this blocks until one exists and then reads it
        // again.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
