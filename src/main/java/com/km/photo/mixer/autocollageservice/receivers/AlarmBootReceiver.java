/*
 * Re-arms the 48-hour collage alarm through AlarmScheduler when this receiver fires, but only
 * below API 31; from API 31 on it does nothing.
 */
package com.km.photo.mixer.autocollageservice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < 31) {
            AlarmScheduler.scheduleDailyAlarm(context);
        }
    }
}
