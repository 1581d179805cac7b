package com.renrebex.renrebex.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.models.User;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.session.UserSession;

/** What the home tests share: logging in, reading lists, chips and dialogs. */
final class Home {
    private Home() {
    }

    /** Logs the seed user in (0 logs out), as the login task leaves the session and settings. */
    static void login(int userId) {
        User user = null;
        if (userId != 0) {
            user = new User();
            user.setId(userId);
            user.setFirstName("Ada");
            user.setPic("");
        }
        UserSession.currentUser = user;
        new PreferencesManager(RuntimeEnvironment.getApplication()).setLoggedInUserId(userId);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Waits until the list holds n items, then lays it out so its rows exist. */
    static void waitForItems(RecyclerView list, int n) {
        TestSupport.waitFor(() -> count(list) == n);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    static ArrayList<String> chips(ChipGroup group) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
