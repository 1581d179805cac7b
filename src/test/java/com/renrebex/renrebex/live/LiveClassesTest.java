/*
 * The setup adds a third meeting to the backend, copied from meeting 1 but renamed, without an
 * agenda and started five minutes ago. It saves purchased material 1 and sets it as the current
 * material, then opens MaterialDetail. There it waits for the live-classes button, checks the
 * badge and blinking, and opens the dialog fragment. The fragment's list is laid out by hand so
 * tests can read, click and rebind its rows, toggle reminders and follow the alarm to the
 * notification it posts.
 */
package com.renrebex.renrebex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.services.NotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import app.adapters.MeetingAdapter;
import app.database.StudyMaterialStore;
import app.db.MeetingRepository;
import app.session.UserSession;
import backend.BackendServer;

/** Live classes of a purchased material: listed from the server, opened, and reminded of. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassesTest {
    private BackendServer server;
    /**
     * Shared between setup and tests: the detail activity opens the dialog, and its list rows are
     * read by each test.
     */
    private MaterialDetail detail;
    private RecyclerView list;

    @Before
    public void openLiveClasses() {
        server = TestSupport.backend();
        // Copied so edits to the new meeting leave meeting 1 on the server unchanged.
        ObjectNode ongoing = server.find("meetings", 1).deepCopy();
        ongoing.put("id", 3);
        ongoing.put("topic", "Happening now");
        // Without an agenda this meeting tests that a reminder can be stored for a class with no
        // agenda.
        ongoing.remove("agenda");
        // Formatted like the server's stored start times, which rows display as is; five minutes
        // before now makes the class ongoing.
        ongoing.put("start_time", LocalDateTime.now().minusMinutes(5)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        server.insert("meetings", ongoing);

        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId(1);
        user.setFirstName("Ada");
        user.setPic("");
        UserSession.currentUser = user;
        Study_material material = new Study_material();
        material.setId(1);
        material.setTitle("Physics 101");
        material.setDescription("Motion");
        material.setImage("null");
        material.setStudy_material_files(new ArrayList<>());
        material.setAdmin(user);
        material.setContributors(new ArrayList<>());
        // Marked purchased, as the live classes shown here belong to a purchased material.
        material.setPurchased(1);
        new StudyMaterialStore(context).saveMaterial(material);
        // The activity is built with no intent extras, so it reads the material from this static
        // field.
        StudyMaterialState.studyMaterial = material;

        detail = Robolectric.buildActivity(MaterialDetail.class).setup().get();
        // Meetings load asynchronously and the button becomes visible once they arrive.
        TestSupport.waitFor(() -> detail.findViewById(R.id.liveClassesButton).getVisibility() == View.VISIBLE);
        // The badge counts the same three meetings the list later shows.
        assertEquals("3", ((TextView) detail.findViewById(R.id.badgeTextView)).getText().toString());
        assertNotNull("an ongoing class makes the button blink", detail.findViewById(R.id.liveClassesButton).getAnimation());

        detail.findViewById(R.id.liveClassesButton).performClick();
        // Running the queued work adds the dialog fragment and creates its view, which the next
        // lines need.
        shadowOf(detail.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        list = dialog.getView().findViewById(R.id.meetingRecyclerView);
        // Rows exist only after a measure and layout pass; 4000 px leaves room for all three.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
    }

    @Test
    public void listsTheMaterialsClassesWithTheOngoingOneMarked() {
        // The ongoing meeting is listed third, after the two meetings from the server.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Forces revision", text(first, R.id.topicTextView));
        assertEquals("2027-01-10 16:00:00", text(first, R.id.startTimeTextView));
        assertEquals("60", text(first, R.id.durationTextView));
        // Only the ongoing row is animated; the first row, starting later, is not.
        assertNull(first.getAnimation());
        assertEquals("Happening now", text(list.getChildAt(2), R.id.topicTextView));
        assertNotNull(list.getChildAt(2).getAnimation());
    }

    @Test
    public void tappingAClassOpensItsJoinUrl() {
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The second row's own join link is opened, not the first's.
        assertEquals("https://meet.example.com/j/81234567891", opened.getDataString());
    }

    @Test
    public void remindMeStoresTheClassAndSetsAnAlarmWhoseBroadcastPostsTheReminder() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        CheckBox remindMe = list.getChildAt(0).findViewById(R.id.remindMeCheckBox);

        // Checking the box stores meeting 1 in MeetingRepository and schedules an alarm.
        remindMe.performClick();
        assertTrue(new MeetingRepository(context).hasMeeting(1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger is the first row's start time read in the system time zone.
        long start = LocalDateTime.of(2027, 1, 10, 16, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(start, alarm.getTriggerAtMs());

        // The alarm's PendingIntent holds the broadcast; delivering it to NotificationPublisher by
        // hand posts the reminder as notification 1.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new NotificationPublisher().onReceive(context, broadcast);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Live class Reminder", shadowOf(notification).getContentTitle().toString());
        assertEquals("Forces revision", shadowOf(notification).getContentText().toString());
        Intent join = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification opens the first class's join link, which differs from the second row's
        // link above.
        assertEquals("https://meet.example.com/j/81234567890", join.getDataString());

        // Unchecking removes the stored meeting and cancels the alarm, so no alarm remains
        // scheduled.
        remindMe.performClick();
        assertFalse(new MeetingRepository(context).hasMeeting(1));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aRowReusedForAClassNotOngoingStopsBlinking() {
        MeetingAdapter adapter = (MeetingAdapter) list.getAdapter();
        MeetingAdapter.MeetingViewHolder ongoingRow = (MeetingAdapter.MeetingViewHolder) list.getChildViewHolder(list.getChildAt(2));
        // Binding the blinking row's holder to position 0, a class not yet started, must clear its
        // animation so a reused row stops blinking.
        adapter.onBindViewHolder(ongoingRow, 0);
        assertNull(ongoingRow.itemView.getAnimation());
    }

    @Test
    public void remindMeStoresAClassWithNoAgenda() {
        // The third row is the meeting without an agenda; checking it still stores meeting 3.
        list.getChildAt(2).findViewById(R.id.remindMeCheckBox).performClick();
        assertTrue(new MeetingRepository(RuntimeEnvironment.getApplication()).hasMeeting(3));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
