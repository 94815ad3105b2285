/*
 * Runs the automatic collage flow end to end: camera photos go into a fake media store, the alarm
 * receiver starts the generator service, and the result is checked. The service's AsyncTask work
 * is queued in a list and drained by hand, and the test then checks the written thumbnails, the
 * posted notification, the thumbnail grid and the editor it opens. setUp installs the store,
 * empties the queue and the picked-files directory, and routes AsyncTask execution into the queue.
 * Other tests check that boot arms the alarm, that layout points stay inside the collage, and that
 * two photos yield nothing.
 */
package com.km.photo.mixer.autocollageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.widget.GridView;

import com.km.photo.mixer.R;
import com.km.photo.mixer.autocollageservice.receivers.AlarmBootReceiver;
import com.km.photo.mixer.autocollageservice.receivers.AlarmReceiver;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.km.photo.mixer.freecollage.StickerViewFreeCollage;
import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import com.km.photo.mixer.photocollagebuilder.model.StoragePaths;
import com.km.photo.mixer.layers.PickedFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoCollageTest {

    private Application app;
    /**
     * Runnables submitted through AsyncTask; nothing runs until runBackground drains the list.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // The service's background work waits here and runs on the test's thread after the
        // service has started, as it would run beside it.
        background.clear();
        // Photos the editors copied are a second source of the service: none here.
        File[] picked = new File(PickedFiles.directoryPath).listFiles();
        if (picked != null) {
            for (File file : picked) {
                file.delete();
            }
        }
        // With this executor, submitting a task only appends it to background.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /**
     * Each photo is 120x90 with its own color: i = 0 is rgb(0, 200, 90), i = 1 is rgb(40, 170,
     * 90), up to rgb(160, 80, 90) for i = 4, all stored under the "Camera" bucket.
     */
    private void addCameraPhotos(int count) throws Exception {
        File dir = app.getExternalFilesDir("camera");
        for (int i = 0; i < count; i++) {
            Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(40 * i, 200 - 30 * i, 90));
            FakeMediaStore.addPhoto(dir, "photo" + i + ".png", photo, "Camera");
        }
    }

    /**
     * Takes tasks from the front and idles the main looper after each, so results delivered on the
     * main thread run too. Tasks queued by those callbacks are picked up by the same loop.
     */
    private void runBackground() {
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the service as the alarm starts it, until its collages are written and posted. */
    private File[] runService() throws Exception {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        // The receiver must have started the generator service; its intent is replayed to build
        // the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoCollageGeneratorService.class.getName(), started.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, before the queued work is
        // drained.
        Robolectric.buildService(AutoCollageGeneratorService.class, started).create().startCommand(0, 1);
        runBackground();
        // listFiles returns null when the directory does not exist; that case becomes an empty
        // array.
        File[] collages = new File(StoragePaths.thumbnailDir).listFiles();
        return collages == null ? new File[0] : collages;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void bootSetsTheAlarmForTheCollageReceiver() {
        // The real level is saved and restored in finally so later tests see the true SDK_INT even
        // if the receiver throws.
        int sdk = Build.VERSION.SDK_INT;
        // The receiver re-arms the alarm below Android 12 only.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            new AlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent must point at AlarmReceiver, closing the loop back to the
        // service.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newCameraPhotosBecomeThreeCollagesThatOpenInTheEditor() throws Exception {
        addCameraPhotos(5);

        File[] collages = runService();

        // Five photos give three collage files and one notification whose tap opens the thumbnail
        // grid.
        assertEquals(3, collages.length);
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(GridViewImageThumbnails.class.getName(), tap.getComponent().getClassName());

        GridViewImageThumbnails thumbnails = Robolectric.buildActivity(GridViewImageThumbnails.class, tap).setup().get();
        GridView grid = thumbnails.findViewById(R.id.gridViewThumnails);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicking the first thumbnail must start the free collage editor with the collage path
        // and index extras.
        grid.performItemClick(null, 0, 0);
        Intent edit = shadowOf(thumbnails).getNextStartedActivity();
        assertEquals(StickerActivityFreeCollage.class.getName(), edit.getComponent().getClassName());
        String collagePath = edit.getStringExtra("collage_path");
        // The stored list for that path holds the five source photos; the default -2 makes a
        // missing index extra fail the check.
        List<String> sources = CollagePrefs.getStoredList(app, collagePath);
        assertEquals(5, sources.size());
        assertEquals(CollagePrefs.getIndex(app, collagePath), edit.getIntExtra("index", -2));

        ActivityController<StickerActivityFreeCollage> start = Robolectric.buildActivity(StickerActivityFreeCollage.class, edit).create();
        // Background work runs at once, as on a phone, where the screen is not laid out yet.
        runBackground();
        StickerActivityFreeCollage editor = start.start().postCreate(null).resume().visible().get();
        // After the editor is visible, main-thread work and any newly queued tasks run again so
        // all five images load.
        shadowOf(Looper.getMainLooper()).idle();
        runBackground();
        StickerViewFreeCollage view = editor.findViewById(R.id.sticker);
        assertEquals(5, view.getImages().size());
    }

    @Test
    public void everyLayoutPlacesEachPictureOnTheCollage() {
        // picture count and how many layouts it has
        int[][] layouts = {{3, 5}, {4, 6}, {5, 1}};
        for (int[] count : layouts) {
            for (int layout = 0; layout < count[1]; layout++) {
                // Every point of every layout must fall inside the 960x1600 collage.
                for (Point p : CollageLayouts.getLayoutPoints(960, 1600, count[0], layout)) {
                    assertTrue(count[0] + " pictures, layout " + layout, p.x >= 0 && p.x < 960 && p.y >= 0 && p.y < 1600);
                }
            }
        }
    }

    @Test
    public void twoPhotosMakeNoCollage() throws Exception {
        addCameraPhotos(2);

        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        File[] collages = runService();

        // Two photos give no collage, and any notification posted then has no tap action.
        assertEquals(0, collages.length);
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            assertNull(notification.contentIntent);
        }
    }
}
