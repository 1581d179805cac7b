/*
 * Robolectric tests of how the app starts. The manifest's launcher must be WelcomeActivity under
 * MyApplication, with a four-page slider whose Next and Skip buttons move forward or open
 * LoginActivity. A login id kept in preferences is restored into UserSession when that user is
 * stored, and cleared when not; the tests check this by rerunning MyApplication.onCreate. On
 * LoginActivity each entry button must hide the welcome layout and show its form fragment, which
 * is found by using its class name as the tag.
 */
package com.renrebex.renrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.onboarding.WelcomeActivity;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.ForgotPasswordFragment;
import app.auth.LoginFragment;
import app.auth.SignUpFragment;
import app.db.UserRepository;
import app.session.UserSession;

/** The app's start: the launcher's onboarding slides, the stored login, and the login screen's three forms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSlidesThenNextAndSkip() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(WelcomeActivity.class.getName(), launcher);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
        ViewPager slider = activity.findViewById(R.id.slider);
        // The slider has four pages, and the first child view holds the first slide's heading.
        assertEquals(4, slider.getAdapter().getCount());
        assertEquals(activity.getString(R.string.first_slide_title),
                ((TextView) slider.getChildAt(0).findViewById(R.id.slider_heading)).getText().toString());

        // Next moves from page 0 to page 1.
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(1, slider.getCurrentItem());

        // Skip starts LoginActivity and finishes the welcome screen.
        activity.findViewById(R.id.skip_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStartRestoresAStoredLoginAndClearsAStaleOne() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        PreferencesManager prefs = new PreferencesManager(app);
        // Stores the backend's seed user 1 locally; backend() also resets that seed data first.
        new UserRepository(app).saveUser(new ObjectMapper().readValue(TestSupport.backend().find("users", 1).toString(), User.class));
        prefs.setLoggedInUserId(1);
        // onCreate runs again here because the application was created before these preferences
        // were set.
        app.onCreate();
        WelcomeActivity restored = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(1, UserSession.currentUser.getId());
        // With a valid login, the welcome screen starts no other activity during setup.
        assertNull(shadowOf(restored).getNextStartedActivity());

        // No user 99 is stored, so the start must treat this login as stale.
        prefs.setLoggedInUserId(99);
        app.onCreate();
        WelcomeActivity stale = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        // The stale id is reset to 0 and the session user to null.
        assertEquals(0, prefs.getLoggedInUserId());
        assertNull(UserSession.currentUser);
    }

    @Test
    public void loginButtonsShowTheirForms() {
        assertShows(R.id.loginView, LoginFragment.class);
        assertShows(R.id.registerView, SignUpFragment.class);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.loginView).performClick();
        // Fragment transactions are committed asynchronously; idling the main looper applies them
        // before the next click or check.
        shadowOf(activity.getMainLooper()).idle();
        // The forgot-password link sits inside the login form, so that form is opened first.
        activity.findViewById(R.id.forgotPasswordView).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertVisible(activity, ForgotPasswordFragment.class);
    }

    private static void assertShows(int buttonId, Class<? extends Fragment> form) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.welcomeLoginLayout).getVisibility());
        assertVisible(activity, form);
    }

    private static void assertVisible(Activity activity, Class<? extends Fragment> form) {
        // Each form is looked up with its class name as the tag; a missing or hidden fragment
        // fails the test.
        Fragment fragment = ((LoginActivity) activity).getSupportFragmentManager().findFragmentByTag(form.getName());
        assertNotNull(fragment);
        assertTrue(fragment.isVisible());
    }
}
