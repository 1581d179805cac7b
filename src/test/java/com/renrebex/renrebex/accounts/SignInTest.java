/*
 * Exercises LoginActivity's flows against a fresh backend, building the login screen anew each
 * time with no session user. open clicks a button that changes the form shown in loginFragLayout
 * and idles the looper first, so field lookups find the new form. Tests then check the screen
 * started next, the session user, the ids kept in PreferencesManager and the server's records. The
 * flows covered are login and its failure, sign-up and its field errors, Google sign-in from a
 * returned account, and the reset mail.
 */
package com.renrebex.renrebex.accounts;

import static com.renrebex.renrebex.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.user.EmailVerificationActivity;
import com.renrebex.renrebex.activities.user.PasswordResetActivity;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.session.UserSession;
import backend.BackendServer;

/** Login, registration, Google sign-in and the forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    BackendServer server;
    /**
     * Built fresh in setUp, so each test starts on the first screen of the login activity.
     */
    LoginActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        UserSession.currentUser = null;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    View open(int button) {
        activity.findViewById(button).performClick();
        // The button's work is posted to the main looper; idling it lets the new form attach
        // before the container is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.loginFragLayout);
    }

    void logIn(String email, String password) {
        View form = open(R.id.loginView);
        type(form, R.id.editTextEmail, email);
        type(form, R.id.editTextPassword, password);
        // Only clicks; each test checks the outcome itself.
        form.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void logsInAndOpensTheStartScreen() {
        logIn("ada@example.com", "secret12");

        assertEquals(SpaceDetailActivity.class.getName(), nextScreen(activity));
        assertEquals(1, UserSession.currentUser.getId());
        PreferencesManager prefs = new PreferencesManager(activity);
        // A successful login stores the user id and the wallet id from the reply, besides setting
        // the session user.
        assertEquals(1, prefs.getLoggedInUserId());
        assertEquals("W1001", prefs.getWalletId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("ada@example.com", "wrong-one");

        assertEquals("These credentials do not match our records.", toast());
        // A failed login starts nothing, sets no session user and hides the progress bar again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(UserSession.currentUser);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void registersAndAsksForVerification() {
        View form = open(R.id.registerView);
        type(form, R.id.editTextFirstname, "Ngozi");
        type(form, R.id.editTextOtherNames, "Obi");
        type(form, R.id.editTextEmail, "ngozi@example.com");
        type(form, R.id.editTextPassword, "abcdef");
        type(form, R.id.editTextPasswordConfirmation, "abcdef");
        form.findViewById(R.id.signUpButton).performClick();

        // Sign-up does not log in: it opens EmailVerificationActivity with the new user in a
        // bundle under BUNDLE. The server record stays unverified, and the id is kept as the
        // unverified user.
        Intent next = TestSupport.started(activity);
        assertEquals(EmailVerificationActivity.class.getName(), next.getComponent().getClassName());
        User user = (User) next.getBundleExtra("BUNDLE").getSerializable("user");
        assertEquals("ngozi@example.com", user.getEmail());
        assertFalse(server.find("users", user.getId()).path("verified").asBoolean());
        assertNull(UserSession.currentUser);
        assertEquals(user.getId(), new PreferencesManager(activity).getUnverifiedUserId());
    }

    @Test
    public void signUpFormShowsItsOwnErrors() {
        View form = open(R.id.registerView);
        type(form, R.id.editTextEmail, "ngozi@examplecom");
        type(form, R.id.editTextPassword, "abc");
        type(form, R.id.editTextPasswordConfirmation, "abc");
        // The first name is empty, the email domain has no dot and the password has 3 characters,
        // so all three fields show errors together. Nothing is created, and the progress bar stays
        // hidden.
        form.findViewById(R.id.signUpButton).performClick();

        assertEquals("Field can not be empty", ((EditText) form.findViewById(R.id.editTextFirstname)).getError().toString());
        assertEquals("Invalid Email!", ((EditText) form.findViewById(R.id.editTextEmail)).getError().toString());
        assertEquals("Field can not be less than 6 characters", ((EditText) form.findViewById(R.id.editTextPassword)).getError().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(server.where("users", "email", "ngozi@examplecom").isEmpty());
    }

    @Test
    public void googleButtonStartsTheSignInAndTheAccountLogsIn() throws Exception {
        activity.findViewById(R.id.sign_in_button).performClick();
        // The sign-in hub is started for result with request code 2, the code fed to
        // onActivityResult below.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(SignInHubActivity.class.getName(), nextScreen(activity));

        // zab builds an account from the JSON fields given, including the email and given name the
        // app should use.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"email\":\"tunde@gmail.com\",\"givenName\":\"Tunde\",\"familyName\":\"Ade\","
                + "\"expirationTime\":\"4102444800\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g1\"}");
        // Delivered under googleSignInAccount with RESULT_OK. The app then logs in that email, and
        // the server holds a user with the given name as first name.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        assertEquals(SpaceDetailActivity.class.getName(), nextScreen(activity));
        assertEquals("tunde@gmail.com", UserSession.currentUser.getEmail());
        assertEquals("Tunde", server.find("users", UserSession.currentUser.getId()).path("firstName").asText());
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() {
        open(R.id.loginView).findViewById(R.id.forgotPasswordView).performClick();
        // Forgot password opens from inside the login form; after idling, the container holds the
        // reset form, so it is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.findViewById(R.id.loginFragLayout);
        type(form, R.id.editTextEmail, "bayo@example.com");
        form.findViewById(R.id.sendButton).performClick();

        Intent next = TestSupport.started(activity);
        assertEquals(PasswordResetActivity.class.getName(), next.getComponent().getClassName());
        // The reset request runs from this screen. The test waits for its progress bar to hide
        // before reading the status text and the server's mail record.
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, next).setup().get();
        TestSupport.waitFor(() -> reset.progressBar.getVisibility() == View.GONE);
        assertEquals("A password reset link has been sent to bayo@example.com", reset.statusTv.getText().toString());
        assertEquals("reset", server.where("mails", "to", "bayo@example.com").get(0).path("kind").asText());
    }
}
