/*
 * Holds one scheduled meeting: topic, agenda, start time kept as a string, duration, join link and
 * external meeting id, plus a local remind-me flag. isMeetingOngoing parses start_time, adds the
 * duration in minutes to find the end, and compares both against the current local clock. All
 * fields are private and reached only through the accessors.
 */
package com.renrebex.renrebex.models;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Meeting
{
    private String agenda;
    private int duration;
    private int id;
    private String join_url;
    private String start_time;
    private int study_material_id;
    private String topic;
    private int user_id;
    private String zoom_meeting_id;

    /**
     * Starts false and changes only through setRemindMeSelected; nothing here derives it from the
     * other fields.
     */
    private boolean isRemindMeSelected = false;

    public String getAgenda() { return agenda; }

    public int getDuration() { return duration; }

    public int getId() { return id; }

    public String getJoin_url() { return join_url; }

    public String getStart_time() { return start_time; }

    public int getStudy_material_id() { return study_material_id; }

    public String getTopic() { return topic; }

    public int getUser_id() { return user_id; }

    public String getZoom_meeting_id() { return zoom_meeting_id; }

    public boolean isMeetingOngoing()
    {
        try
        {
            // A new formatter is built on each call; start_time must be in "yyyy-MM-dd HH:mm:ss"
            // form.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime startTime = LocalDateTime.parse(start_time, formatter);
            LocalDateTime now = LocalDateTime.now();
            // Duration counts minutes: a start of 10:00:00 with duration 45 ends at 10:45:00.
            LocalDateTime endTime = startTime.plusMinutes(duration);

            // Start is inclusive and end exclusive: 10:00:00 and 10:44:59 give true, 10:45:00
            // gives false. now carries sub-second precision, so the equality test matches only at
            // that exact instant. A duration of 0 or less leaves only that instant.
            if (now.isEqual(startTime)
                    || (now.isAfter(startTime) && now.isBefore(endTime)))
                return true;

            else
                return false;
        }
        catch (Exception e)
        {
            // A null or badly formatted start_time prints the stack trace and reports the meeting
            // as not ongoing instead of throwing.
            e.printStackTrace();
            return false;
        }
    }

    public boolean isRemindMeSelected() { return isRemindMeSelected; }

    public void setAgenda(String agenda) { this.agenda = agenda; }

    public void setDuration(int duration) { this.duration = duration; }

    public void setId(int id) { this.id = id; }

    public void setJoin_url(String join_url) { this.join_url = join_url; }

    public void setRemindMeSelected(boolean remindMeSelected) { isRemindMeSelected = remindMeSelected; }

    public void setStart_time(String start_time) { this.start_time = start_time; }

    public void setStudy_material_id(int study_material_id)
    {
        this.study_material_id = study_material_id;
    }

    public void setTopic(String topic) { this.topic = topic; }

    public void setUser_id(int user_id) { this.user_id = user_id; }

    public void setZoom_meeting_id(String zoom_meeting_id)
    {
        this.zoom_meeting_id = zoom_meeting_id;
    }
}
