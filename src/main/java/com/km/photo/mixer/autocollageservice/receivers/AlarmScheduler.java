/*
 * Schedules a repeating wake-up alarm that fires AlarmReceiver at 18:00 every 48 hours. The first
 * day is chosen from the last-notification time kept in CollagePrefs. The existing alarm for the
 * same intent is cancelled before the new one is set, so repeated calls (on boot, for example)
 * leave a single alarm.
 */
package com.km.photo.mixer.autocollageservice.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.km.photo.mixer.autocollageservice.CollagePrefs;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleDailyAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();

        // The first trigger moves two days ahead when no notification was ever recorded (-1), or
        // when it is already 18:00 or later and isExpired(last, 2) is false. Otherwise today's
        // 18:00 is used even if it has passed. For example, at 19:30 with an expired last
        // notification the trigger is today at 18:00, which AlarmManager treats as already due.
        if (CollagePrefs.getLastNotification(context) == -1 || (calendar.get(Calendar.HOUR_OF_DAY) >= 18 && !CollagePrefs.isExpired(CollagePrefs.getLastNotification(context), 2))) {
            // Calendar is lenient by default, so a day of year past the end of the year rolls into
            // the next year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 2);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_CANCEL_CURRENT drops any earlier pending intent for
            // AlarmReceiver and makes a new one.
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                172800000L, // 48 hours
                pendingIntent
        );
    }
}
