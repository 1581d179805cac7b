/*
 * Drives TopActivity, ContactUs, Feedback and Update with Robolectric against the test backend.
 * Each test starts from a fresh backend and no session user. It then checks what a screen stores,
 * sends to the server or starts next: the dark-mode switch, bottom-bar navigation, changing the
 * password and logging out, the contact intents, and feedback checks and sending. The last test
 * covers the redirect to the update screen when the stored app info marks the version unsupported.
 */
package com.renrebex.renrebex.accounts;

import static com.renrebex.renrebex.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.forum.ForumListActivity;
import com.renrebex.renrebex.activities.home.ContactUs;
import com.renrebex.renrebex.activities.home.TopActivity;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.study_material.Feedback;
import com.renrebex.renrebex.activities.study_material.Update;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.UserSession;
import backend.BackendServer;

/** The More screen and what it opens: settings, account actions, contact, feedback, the update notice. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreenTest {
    /**
     * Replaced before each test; tests read records back from it to confirm what the app sent.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        // currentUser is static and outlives a test, so clearing it stops one test's login from
        // changing how the next screen renders.
        UserSession.currentUser = null;
    }

    TopActivity more() {
        // setup takes the activity through create, start and resume, so its views accept clicks at
        // once.
        return Robolectric.buildActivity(TopActivity.class).setup().get();
    }

    @Test
    public void darkModeSwitchIsStoredAtOnce() {
        TopActivity activity = more();
        // With no session user the login row shows and the logout row is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logoutLayout).getVisibility());

        activity.findViewById(R.id.dark_mode_switch).performClick();
        // A new PreferencesManager reads the choice straight after the click, so the value must be
        // written by the click itself. A dialog is then showing.
        assertTrue(new PreferencesManager(activity).isDarkTheme());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void bottomBarOpensTheTopLevelScreens() {
        TopActivity activity = more();
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        bar.setSelectedItemId(R.id.forums);
        // Choosing forums starts the forum list; choosing home_nav starts the space detail screen.
        assertEquals(ForumListActivity.class.getName(), nextScreen(activity));
        bar.setSelectedItemId(R.id.home_nav);
        assertEquals(SpaceDetailActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void changesPasswordThenLogsOut() throws Exception {
        // The session user and the stored id are both set, as after a real login, so the
        // change-password form and logout act on user 1.
        UserSession.currentUser = user(server, 1);
        new PreferencesManager(RuntimeEnvironment.getApplication()).setLoggedInUserId(1);
        TopActivity activity = more();
        activity.onclickChangePassword(null);
        Dialog dialog = dialog();
        View form = dialog.getWindow().getDecorView();
        type(form, R.id.editTextOldPassword, "secret12");
        type(form, R.id.editTextNewPassword, "newpass1");
        type(form, R.id.editTextConfirmNewPassword, "newpass1");
        // The toast alone is not trusted: the server's user 1 record must then hold the new
        // password.
        form.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("Your password has been changed.", toast());
        assertEquals("newpass1", server.find("users", 1).path("password").asText());

        activity.onclickLogOut(null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm button. Logout then leaves
        // the session empty, the stored id at 0 and the login screen started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserSession.currentUser);
        assertEquals(0, new PreferencesManager(activity).getLoggedInUserId());
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void contactUsOpensDialerWhatsappMailAndWebsite() {
        // Each handler starts one intent, read just after its call. These are a dial intent with a
        // tel URI, a view of a message link whose text carries the app name and version, an intent
        // holding the mail intent under EXTRA_INTENT, and a view of the base_url string.
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
        activity.on_click_phone(null);
        Intent dial = TestSupport.started(activity);
        assertEquals(Intent.ACTION_DIAL + " tel:08000000000", dial.getAction() + " " + dial.getData());
        activity.on_click_whatsapp(null);
        assertEquals("https://wa.me/+2348000000000/?text=Renrebex (1.0)", TestSupport.started(activity).getData().toString());
        activity.on_click_email(null);
        Intent mail = TestSupport.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@renrebex.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.on_click_website(null);
        assertEquals(activity.getString(R.string.base_url), TestSupport.started(activity).getData().toString());
    }

    @Test
    public void feedbackIsSent() {
        Feedback activity = Robolectric.buildActivity(Feedback.class).setup().get();
        View form = activity.getWindow().getDecorView();
        activity.on_click_submit_feedback(null);
        // Submitting with the feedback field empty only shows this prompt.
        assertEquals("please, type your Feedback", toast());

        type(form, R.id.feedback_et, "Great app / more maths please");
        type(form, R.id.name_et, "Ada");
        activity.on_click_submit_feedback(null);
        assertEquals(TopActivity.class.getName(), nextScreen(activity));
        assertEquals("Feedback sent Successfully", toast());
        // The server row is found by its exact text, so the text must arrive unchanged, slash
        // included.
        assertEquals("Ada", server.where("feedback", "feedback", "Great app / more maths please").get(0).path("name").asText());
    }

    @Test
    public void unsupportedVersionShowsTheUpdateScreen() {
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("renrebex_preferences", 0);
        // Writes straight to the renrebex_preferences file and marks version 1.0 unsupported.
        // commit is synchronous, so the values are present before the home screen is built.
        stored.edit().putString("app_info", "unsupported").putString("app_info_version", "1.0").commit();
        SpaceDetailActivity home = Robolectric.buildActivity(SpaceDetailActivity.class).setup().get();
        assertEquals(Update.class.getName(), nextScreen(home));

        Update update = Robolectric.buildActivity(Update.class).setup().get();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's handler, which starts an ACTION_VIEW intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, TestSupport.started(update).getAction());
    }
}
