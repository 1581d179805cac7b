/*
 * Drives the verification screens for user 3 against a fresh backend with no session user. On
 * start, the verification screen mails a link. Its change-email dialog updates the server record
 * and the address shown. The mailed link, fetched over HTTP and then opened in the app, lets the
 * link screen log the user in.
 */
package com.renrebex.renrebex.accounts;

import static com.renrebex.renrebex.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.user.EmailVerificationActivity;
import com.renrebex.renrebex.activities.user.EmailVerificationLinkActivity;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import app.session.UserSession;
import backend.BackendServer;

/** E-mail verification of user 3 (not verified in the seed): resend, change e-mail, the link screen. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        UserSession.currentUser = null;
    }

    @Test
    public void resendsTheMailAndChangesTheEmail() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user(server, 3));
        // The user goes inside a Bundle under the BUNDLE extra, the shape the sign-up flow starts
        // this screen with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailVerificationActivity.class).putExtra("BUNDLE", bundle);
        EmailVerificationActivity activity = Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup().get();
        // The mail is sent as the screen starts; the hidden progress bar marks the request done
        // before the status and the mail record are read.
        TestSupport.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals("A verification link has been sent to chi@example.com", activity.statusTv.getText().toString());
        assertEquals("verify", server.where("mails", "to", "chi@example.com").get(0).path("kind").asText());

        activity.onClickChangeEmail(null);
        Dialog dialog = dialog();
        type(dialog.getWindow().getDecorView(), R.id.editTextEmail, "chioma@example.com");
        dialog.findViewById(R.id.changeEmailButton).performClick();
        // The shown address changes only after the server replies, so the test waits for it before
        // checking the record.
        TestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.email_tv).equals("chioma@example.com"));
        assertEquals("chioma@example.com", server.find("users", 3).path("email").asText());
        // Changing the email does not log the user in.
        assertEquals(null, UserSession.currentUser);
    }

    @Test
    public void theMailsLinkVerifiesAndTheLinkScreenLogsIn() throws Exception {
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        prefs.setUnverifiedUserId(3);
        // With user 3 stored as awaiting verification, the link screen opened without a link sends
        // the user to the verification screen.
        prefs.setVerifyUserIdOnLogin(3);
        EmailVerificationLinkActivity pending = Robolectric.buildActivity(EmailVerificationLinkActivity.class).setup().get();
        Intent verification = TestSupport.started(pending);
        assertEquals(EmailVerificationActivity.class.getName(), verification.getComponent().getClassName());
        EmailVerificationActivity mailing = Robolectric.buildActivity(EmailVerificationActivity.class, verification).setup().get();
        // Waiting here ensures the mail record, and so its link, exists before it is read.
        TestSupport.waitFor(() -> mailing.progressBar.getVisibility() == View.GONE);

        // the mail's link, as a browser requests it, then as the app opens it
        Uri link = Uri.parse(server.where("mails", "to", "chi@example.com").get(0).path("link").asText());
        // Requests the link as a browser would; a 200 reply means the server accepted the
        // verification.
        assertEquals(200, ((HttpURLConnection) new URL(link.toString()).openConnection()).getResponseCode());
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(EmailVerificationLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        EmailVerificationLinkActivity verified = Robolectric.buildActivity(EmailVerificationLinkActivity.class, view).setup().get();
        // Opened with the link, the screen logs in user 3 and starts the space detail screen.
        assertEquals(SpaceDetailActivity.class.getName(), nextScreen(verified));
        assertEquals(3, UserSession.currentUser.getId());
    }
}
