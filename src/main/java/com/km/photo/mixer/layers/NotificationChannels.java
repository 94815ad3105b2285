package com.km.photo.mixer.layers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.km.photo.mixer.R;

/**
 * The notification channel the collage service posts on, and the notification it shows while it
 * runs in the foreground.
 */
public class NotificationChannels {

    public static final String CHANNEL_ID = "PhotoMIxer";

    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static Notification buildForegroundNotification(Context context) {
        createChannel(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launch)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.msg_creating_collages))
                .build();
    }
}
