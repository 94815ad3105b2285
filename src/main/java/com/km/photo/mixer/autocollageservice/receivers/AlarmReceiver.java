package com.km.photo.mixer.autocollageservice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.km.photo.mixer.autocollageservice.AutoCollageGeneratorService;

/**
 * The alarm AlarmScheduler sets: it starts the collage service, in the foreground from Android 8
 * on, where the service calls startForeground itself.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AutoCollageGeneratorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
