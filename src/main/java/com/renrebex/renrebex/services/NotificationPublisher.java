/*
 * Builds and posts one notification from the extras of the alarm's Intent: meeting_url,
 * meeting_id, content_title, content_text and notification_id.
 */
package com.renrebex.renrebex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrebex.renrebex.R;

/**
 * Receives a live class reminder alarm (set by MeetingAdapter) and posts its notification; a tap
 * on it opens the meeting's URL.
 */
public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Shared by the channel created below and by every notification posted to it.
     */
    static final String CHANNEL_ID = "live_classes";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Live classes",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("meeting_url")));
        // Using the meeting id as the request code gives each meeting its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its URL. FLAG_IMMUTABLE is required for PendingIntents on
        // API 31 and above.
        PendingIntent contentIntent = PendingIntent.getActivity(context, intent.getIntExtra("meeting_id", 0), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.play)
                .setContentTitle(intent.getStringExtra("content_title"))
                .setContentText(intent.getStringExtra("content_text"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting again with the same notification_id replaces the earlier notification instead of
        // adding another. Both ids default to 0 when the extra is absent.
        manager.notify(intent.getIntExtra("notification_id", 0), builder.build());
    }
}
