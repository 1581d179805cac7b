package com.renrebex.renrebex.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
        return new ObjectMapper().readValue(server.find("users", id).toString(), User.class);
    }

    /** The next screen the activity starts, once its background task has started it. */
    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String nextScreen(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    static String toast() {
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
