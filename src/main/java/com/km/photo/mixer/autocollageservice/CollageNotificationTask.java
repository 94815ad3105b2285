/*
 * Decodes a collage image file off the main thread, then posts a big-picture notification that
 * shows it and opens the thumbnail grid when tapped. The caller passes the file path to execute.
 * doInBackground stores the path in collagePath and decodes it. onPostExecute then runs on the
 * main thread and uses both the stored path and the decoded bitmap, while title and text come from
 * the constructor. On API 16 and above the notification is built after
 * NotificationChannels.createChannel is called; below that a TaskStackBuilder pending intent is
 * built instead.
 */
package com.km.photo.mixer.autocollageservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.km.photo.mixer.R;
import com.km.photo.mixer.layers.NotificationChannels;

public class CollageNotificationTask extends AsyncTask<String, Void, Bitmap> {
    private Context context;
    private String collagePath;
    private String title;
    private String text;

    public CollageNotificationTask(Context context, String title, String text, String collagePath) {
        this.context = context;
        this.title = title;
        this.text = text;
    }

    private int getIconResource() {
        // Lollipop and later get the ic_launch drawable; earlier versions get the launcher mipmap.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.ic_launch : R.mipmap.ic_launcher;
    }

    @Override
    protected Bitmap doInBackground(String... path) {
        // Kept in a field because onPostExecute receives only the bitmap but needs the path for
        // the intent extras.
        collagePath = path[0];
        // decodeFile returns null when the file cannot be decoded, and that null is what
        // onPostExecute receives.
        Bitmap bmp = BitmapFactory.decodeFile(path[0]);

        return bmp != null ? bmp : null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        Intent intent = new Intent(context, GridViewImageThumbnails.class);
        intent.putExtra("key", "value");
        intent.putExtra("collage_path", collagePath);
        // NEW_TASK together with CLEAR_TASK starts the grid as the root of a fresh task, clearing
        // whatever that task held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pIntent;
        // FLAG_UPDATE_CURRENT rewrites the extras of a matching pending intent with request code
        // 100, so the newest collage_path is delivered. FLAG_IMMUTABLE is added only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification noti;

        // One style object serves both branches; bigLargeIcon puts the collage in the large-icon
        // slot of the expanded view.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap)
                .setBigContentTitle(title)
                .setSummaryText(text)
                .bigLargeIcon(bitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationChannels.createChannel(context);
            // The decoded collage is both the large icon and the big picture, and pIntent from
            // above is the tap action; the builder targets the channel id "PhotoMIxer".
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PhotoMIxer")
                    .setContentIntent(pIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(getIconResource())
                    .setLargeIcon(bitmap);
            noti = builder.setStyle(bigPictureStyle)
                    .build();
        } else {

            // On this older path the tap action is a separate intent with the same extras, routed
            // through TaskStackBuilder with request code 0, and the large icon is the launcher
            // mipmap.
            Intent newIntent = new Intent(context, GridViewImageThumbnails.class);
            newIntent.putExtra("key", "value");
            newIntent.putExtra("collage_path", collagePath);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(newIntent);

            PendingIntent resultPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
            }

            noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(getIconResource())
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(bigPictureStyle)
                    .build();
        }


        // hide the notification after its selected
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id 1 means each new collage notification replaces the previous one rather than
        // adding another.
        manager.notify(1, noti);
    }
}
