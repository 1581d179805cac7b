/*
 * Lists meetings and lets the user join one or set a reminder for it. Each row shows topic, start
 * time, duration and agenda, and a tap on the row opens the join link with whatever app handles
 * it. Ticking the row's check box saves the meeting through the repository and schedules a wake-up
 * alarm that broadcasts to the notification publisher at the start time. Unticking deletes the
 * saved meeting and cancels that alarm. Scheduling and cancelling reach the same alarm because
 * both build a broadcast to the publisher with the meeting id as request code.
 */
package app.adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.MeetingRepository;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.home.MainActivity;
import com.renrebex.renrebex.models.Meeting;
import com.renrebex.renrebex.services.NotificationPublisher;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder> {

    private List<Meeting> meetings;
    private Context context;
    /**
     * Built once from the constructor's context and used by both addReminder and removeReminder.
     */
    private MeetingRepository reminderManager;

    public MeetingAdapter(List<Meeting> meetings, Context context) {
        this.meetings = meetings;
        this.context = context;
        reminderManager = new MeetingRepository(context);
    }

    public static class MeetingViewHolder extends RecyclerView.ViewHolder {
        TextView topicView;
        TextView startTimeView;
        TextView durationView;
        CheckBox remindMeCheckBox;
        ExpandableTextView agendaView;



        public MeetingViewHolder(View view) {
            super(view);
            topicView = view.findViewById(R.id.topicTextView);
            startTimeView = view.findViewById(R.id.startTimeTextView);
            durationView = view.findViewById(R.id.durationTextView);
            remindMeCheckBox = view.findViewById(R.id.remindMeCheckBox);
            agendaView = view.findViewById(R.id.agendaTV);
        }
    }

    private void cancelAlarm(Meeting meeting){
        Intent intent = new Intent(context, NotificationPublisher.class);
        // Android matches PendingIntents by request code and intent target, ignoring extras, so
        // this bare intent with the meeting id finds the broadcast from scheduleAlarm and cancel
        // removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, meeting.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // getSystemService can return null, and in that case nothing is cancelled.
        if(alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
    private void removeReminder(Meeting meeting) {
        reminderManager.deleteMeeting(meeting.getId());

        cancelAlarm(meeting);
    }

    /**
     * Reads a start time in the form year-month-day hour:minute:second as wall-clock time in the
     * device's current time zone and returns epoch milliseconds. A string in any other form logs
     * the error and yields 0.
     */
    private long parseStartTime(String startTimeString) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        try {
            LocalDateTime localDateTime = LocalDateTime.parse(startTimeString, formatter);
            return localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void addReminder(Meeting meeting) {
        // Save the meeting
        reminderManager.saveMeeting(meeting);

        scheduleAlarm(meeting);

    }


    private void scheduleAlarm(Meeting meeting){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("meeting_url", meeting.getJoin_url());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, meeting.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra("notification_id", meeting.getId());
        notificationIntent.putExtra("meeting_id", meeting.getId());
        notificationIntent.putExtra("content_title", "Live class Reminder");
        notificationIntent.putExtra("content_text", meeting.getTopic());
        notificationIntent.putExtra("meeting_url", meeting.getJoin_url());

        // FLAG_UPDATE_CURRENT updates the extras of a matching PendingIntent, and AlarmManager.set
        // with an equal PendingIntent replaces the earlier alarm, so ticking the same meeting
        // again leaves one alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, meeting.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long futureInMillis = parseStartTime(meeting.getStart_time());

        if(alarmManager != null){
            // RTC_WAKEUP measures wall-clock time and wakes the device if it is asleep; set lets
            // the system deliver the alarm somewhat later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, broadcast);
        }
    }

    /**
     * Every view state is set on each bind, because a row is reused for other meetings as the list
     * scrolls.
     */
    @Override
    public void onBindViewHolder(MeetingViewHolder holder, int position) {
        // Get the corresponding meeting item
        Meeting meeting = meetings.get(position);

        // Bind data to the views in the ViewHolder
        holder.topicView.setText(meeting.getTopic());
        holder.startTimeView.setText(meeting.getStart_time());
        // The duration is shown as the bare number, with no unit added.
        holder.durationView.setText(String.valueOf(meeting.getDuration()));
        holder.agendaView.setText(meeting.getAgenda());

        // Set the checkbox checked state
        holder.remindMeCheckBox.setChecked(meeting.isRemindMeSelected());


        // clearAnimation is needed in the other branch because a recycled row may still be
        // blinking from an earlier, ongoing meeting.
        if(meeting.isMeetingOngoing()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.blinking_animation);
            holder.itemView.startAnimation(animation);
        } else {
            holder.itemView.clearAnimation();
        }

        // Handle button click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the URL using an Intent

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(meeting.getJoin_url()));

                context.startActivity(intent);
            }
        });

        // Handle checkbox click
        holder.remindMeCheckBox.setOnClickListener(new View.OnClickListener() {
            // This is a click listener, not a checked-change listener, so reminders change only on
            // user taps and not when onBind calls setChecked on a recycled row. By the time
            // onClick runs, the box has already toggled, so isChecked gives the new state.
            @Override
            public void onClick(View v) {
                // Get the checkbox state
                boolean isChecked = holder.remindMeCheckBox.isChecked();

                // Update the state of the remindMeSelected variable for the corresponding meeting
                meeting.setRemindMeSelected(isChecked);

                // Perform additional actions based on the checkbox state
                if (isChecked) {
                    // "Remind Me" is checked
                    addReminder(meeting);

                } else {
                    // "Remind Me" is unchecked
                    removeReminder(meeting);
                }
            }
        });
    }

    /**
     * Inflates with the adapter's own context rather than the parent's.
     */
    @Override
    public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout for each meeting item
        View view = LayoutInflater.from(context)
                .inflate(R.layout.include_meeting_item_layout, parent, false);
        return new MeetingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return meetings.size();
    }
}
