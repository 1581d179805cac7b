/*
 * Saves and reads users, study spaces and meetings through the app's repositories on the local
 * store, using the Robolectric application context. Builder helpers fill each field a record
 * stores. Tests check that reads rebuild linked objects, such as a space's admin, sub-spaces and
 * materials, and that deletes remove only the rows they match.
 */
package com.renrebex.renrebex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrebex.renrebex.models.Meeting;
import com.renrebex.renrebex.models.StudySpace;
import com.renrebex.renrebex.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.database.StudyMaterialStore;
import app.db.MeetingRepository;
import app.db.StudySpaceRepository;
import app.db.UserRepository;
import app.session.UserSession;

/** Users, study spaces and meetings in the local store as MyApplication opens it. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
    final Context context = RuntimeEnvironment.getApplication();

    static User user(int id, String firstName) {
        User user = new User();
        user.setId(id);
        user.setUsername("u" + id);
        user.setFirstName(firstName);
        user.setOtherNames("Okafor");
        user.setEmail("u" + id + "@example.com");
        user.setMobile("0800");
        user.setPic("p.png");
        user.setBio("bio");
        return user;
    }

    /**
     * parent is the containing space's id; 0 marks a top-level space, which getSubSpaces(0)
     * returns below.
     */
    static StudySpace space(int id, int parent, String title) {
        StudySpace space = new StudySpace();
        space.setId(id);
        space.setStudy_space_id(parent);
        space.setTitle(title);
        space.setDescription("d");
        space.setImage("s.png");
        space.setUpdated_at("2024-01-01");
        space.setAdmin_id(7);
        // The admin object matches admin_id 7, so the admin read back with the space can be
        // checked.
        space.setAdmin(user(7, "Ada"));
        return space;
    }

    static Meeting meeting(int id, int materialId) {
        Meeting meeting = new Meeting();
        meeting.setId(id);
        meeting.setStudy_material_id(materialId);
        meeting.setTopic("Live " + id);
        meeting.setStart_time("2030-01-01 10:00:00");
        meeting.setDuration(60);
        meeting.setAgenda("a");
        meeting.setZoom_meeting_id("99");
        meeting.setJoin_url("http://localhost/j");
        return meeting;
    }

    @Before
    public void loggedOut() {
        // Clears the static session user so each test runs logged out.
        UserSession.currentUser = null;
    }

    @Test
    public void savedUserReadsBack() {
        new UserRepository(context).saveUser(user(7, "Ada"));

        // The save and the read use separate repository instances.
        User read = new UserRepository(context).getUser(7);
        // The display name joins the first name and other names with a space: Ada and Okafor.
        assertEquals("Ada Okafor", read.getDisplayName());
        assertEquals("u7@example.com", read.getEmail());
        assertEquals("p.png", read.getPic());
    }

    @Test
    public void spacesReadBackWithSubSpacesAdminAndMaterials() throws Exception {
        StudySpaceRepository spaces = new StudySpaceRepository(context);
        spaces.saveStudySpaces(new ArrayList<>(List.of(space(3, 0, "Science"), space(4, 3, "Physics"))));
        // material 1 lies in space 3
        new StudyMaterialStore(context).saveMaterial(StudyMaterialStoreTest.material(0));

        StudySpace science = spaces.getStudySpace(3);
        assertEquals("Ada", science.getAdmin().getFirstName());
        assertEquals("Maths", science.getMaterials().get(0).getTitle());
        // Physics has parent 3, so reading Science brings it back as a sub-space.
        assertEquals("Physics", science.getSpaces().get(0).getTitle());
        assertEquals("Science", spaces.getSubSpaces(0).get(0).getTitle());
        assertTrue(spaces.hasStudySpace(4));

        spaces.deleteStudySpace(4);
        // After space 4 is deleted, space 3 has no sub-spaces left.
        assertTrue(spaces.getSubSpaces(3).isEmpty());
    }

    @Test
    public void meetingsAreSavedFoundAndDeleted() {
        MeetingRepository meetings = new MeetingRepository(context);
        meetings.saveMeeting(meeting(10, 1));
        meetings.saveMeeting(meeting(11, 1));
        meetings.saveMeeting(meeting(12, 2));
        assertTrue(meetings.hasMeeting(10));

        // Keeps only the listed meetings of material 1: 10 goes and 11 stays, while 12, under
        // material 2, is untouched.
        meetings.deleteMeetingsExcept(List.of(meeting(11, 1)), 1);
        assertFalse(meetings.hasMeeting(10));
        assertTrue(meetings.hasMeeting(11));
        assertTrue(meetings.hasMeeting(12));

        meetings.deleteMeeting(11);
        assertFalse(meetings.hasMeeting(11));
    }
}
