/*
 * Exercises ProfileActivity and EditProfileActivity with user 1 as the session user. Profiles are
 * opened by passing a user read from the backend as the "user" extra. Viewing one's own profile
 * shows the edit button and mobile number; another user's profile hides both and titles the screen
 * with that user's name. Edit tests check that an empty first name stops the update, that saved
 * fields reach the server and the session, and that a picked image is uploaded and replaces the
 * stored picture name.
 */
package com.renrebex.renrebex.accounts;

import static com.renrebex.renrebex.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.user.EditProfileActivity;
import com.renrebex.renrebex.activities.user.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.session.UserSession;
import backend.BackendServer;

/** The profile screen and profile editing, with user 1 logged in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Replaced before each test; the edit test reads users back from it.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
        // Set before any screen is built, so each screen sees user 1 as the viewer.
        UserSession.currentUser = user(server, 1);
    }

    ProfileActivity profile(int userId) throws Exception {
        // The user travels as an extra, so the screen shows exactly the backend record without a
        // request of its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user", user(server, userId));
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    @Test
    public void showsOwnAndOtherProfiles() throws Exception {
        View own = profile(1).getWindow().getDecorView();
        assertEquals("Ada Okafor", text(own, R.id.profileNameTextView));
        assertEquals("08031234567", text(own, R.id.profileMobileTextview));
        assertEquals(View.VISIBLE, own.findViewById(R.id.editProfileButton).getVisibility());

        View other = profile(2).getWindow().getDecorView();
        assertEquals("Bayo's Profile", text(other, R.id.toolbar_title));
        // Only the viewer's own profile offers editing and shows the mobile number.
        assertEquals(View.GONE, other.findViewById(R.id.editProfileButton).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.mobileLayout).getVisibility());
    }

    @Test
    public void editSavesNamesBioMobileAndPicture() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.firstNameEditText, "");
        activity.onclickUpdate(null);
        // An empty first name stops the update before any request, so the progress bar stays
        // hidden.
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        type(root, R.id.firstNameEditText, "Adaeze");
        type(root, R.id.BioEditText, "Chemistry teacher.");
        type(root, R.id.mobileEditText, "08030000001");
        activity.onclickUpdate(null);
        // Saving updates the session user once the server replies, so the test waits on that
        // before reading the server record.
        TestSupport.waitFor(() -> UserSession.currentUser.getFirstName().equals("Adaeze"));
        assertEquals("Chemistry teacher.", server.find("users", 1).path("bio").asText());
        assertEquals("08030000001", server.find("users", 1).path("mobile").asText());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap is compressed to PNG bytes as the picked image's content.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves those bytes for the picked URI, so the activity can
        // read the image without real media storage.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Request code 2 with RESULT_OK is how the activity is told an image was picked; it then
        // uploads it.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload gives the picture a new stored name, so waiting until the session's name
        // differs from the original marks the upload done.
        TestSupport.waitFor(() -> !UserSession.currentUser.getPic().equals("ada.png"));
        String pic = server.find("users", 1).path("pic").asText();
        assertEquals(pic, UserSession.currentUser.getPic());
        // The server's user record, the session user and the stored file all carry the same new
        // name.
        assertNotNull(server.file("user", pic));
        assertNotEquals("ada.png", pic);
    }
}
