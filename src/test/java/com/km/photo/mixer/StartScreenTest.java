/*
 * Follows the app's entry path: the launcher intent resolves to SplashScreen, which starts
 * StartScreen after a wait and finishes, and each menu button starts its own screen. Before every
 * test a StandInServer is started on an empty temp folder and used as the proxy; it is stopped
 * after the test, so screens that fetch data get a local reply with nothing in it. Started intents
 * are read from the Robolectric shadow, and each target screen is then built from its intent to
 * show that it sets up without closing at once.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.km.photo.mixer.crop.CropImage;
import com.km.photo.mixer.fbcover.FacebookCoverActivity;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.km.photo.mixer.multiImagePicker.GalleryActivity;
import com.km.photo.mixer.photocollagebuilder.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private StandInServer server;

    /** The screens that fetch something get the stand-in server, which has nothing for them. */
    @Before
    public void setUp() throws Exception {
        // A new temp folder for each test gives the server an empty root, so no test sees files
        // from another.
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next setUp can start a fresh server.
        server.stop();
    }

    @Test
    public void theLauncherIntentRunsThroughTheSplashToTheMainMenu() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first activity that answers the launcher intent must be the splash, which makes it
        // the app's entry point.
        assertEquals(SplashScreen.class.getName(), launchers.get(0).activityInfo.name);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Idling the main looper for five seconds runs the splash's delayed hand-off to the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building the menu from the very intent the splash sent checks that this intent is enough
        // to start it.
        Robolectric.buildActivity(StartScreen.class, next).setup();
    }

    /** Clicks the menu entry and starts the screen it asks for, as the system would. */
    private Intent open(int button, Class<? extends Activity> expected) {
        // Each call builds a new menu, so no intent started by an earlier click is left in the
        // queue that getNextStartedActivity reads.
        StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen gets exactly the intent the menu sent, so it must cope with those extras;
        // isFinishing being false means it did not close itself during setup.
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        assertTrue(!screen.isFinishing());
        return intent;
    }

    @Test
    public void eachEntryOpensItsScreen() {
        open(R.id.buttonGrid, StyleChooserActivity.class);
        open(R.id.buttonFree, StickerActivityFreeCollage.class);
        open(R.id.buttonCover, FacebookCoverActivity.class);
        open(R.id.buttonFrames, FramesActivity.class);
        open(R.id.buttonPhotoCollages, TabActivity.class);
        // The film strip opens the picker with a "max" extra of 10; the default 0 is what a
        // missing extra would give.
        assertEquals(10, open(R.id.buttonFilmStrip, GalleryActivity.class).getIntExtra("max", 0));
    }

    @Test
    public void photoMirrorPicksAPhotoThenCropsIt() {
        StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
        menu.findViewById(R.id.buttonMirror).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // leaving the picker without a pick opens nothing
        shadowOf(menu).receiveResult(new Intent(menu, GalleryActivity.class), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(menu).receiveResult(new Intent(menu, GalleryActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("path", "/sdcard/photo.jpg"));

        // With RESULT_OK, the path the picker returned is passed on to CropImage under
        // "image-path".
        Intent crop = shadowOf(menu).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/photo.jpg", crop.getStringExtra("image-path"));
    }

    @Test
    public void exitLeavesTheMenu() {
        StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
        menu.findViewById(R.id.buttonExit).performClick();
        // Exit only has to finish the menu; no other screen is expected.
        assertTrue(menu.isFinishing());
    }
}
