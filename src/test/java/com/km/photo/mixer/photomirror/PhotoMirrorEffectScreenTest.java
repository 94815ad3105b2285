/*
 * Drives PhotoMirrorEffectScreen under Robolectric with finger input and reads back what the user
 * would see. Every test starts the screen through startScreen, which fills the static photoBitmap
 * with a 200×200 grey photo before setup. The touch, tap and stroke helpers send raw MotionEvents
 * to the MirrorView. Results are checked as pixels drawn by shown, as the latest AlertDialog, or
 * as the activity's finishing state. Because the Back test leaves photoBitmap recycled and null,
 * startScreen has to set it anew before each build.
 */
package com.km.photo.mixer.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.photo.mixer.R;
import com.km.photo.mixer.freecollage.TextArtActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The mirror screen: text moved with a finger and removed from its tap menu; Back while saving.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMirrorEffectScreenTest {

    /**
     * Builds one single-pointer event, with down time and event time both set to now, and sends it
     * through dispatchTouchEvent so the view's normal touch handling runs. The event is then
     * recycled, because obtain() takes it from a shared pool.
     */
    private static void touch(MirrorView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down and an up at one point with no move between, then the main looper is idled. Anything
     * the view posts for the tap, such as its options dialog, is therefore showing before the
     * caller checks.
     */
    private static void tap(MirrorView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as CropImage starts it, with the cropped photo in photoBitmap. */
    private static PhotoMirrorEffectScreen startScreen() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        // The intent carries no extras, so the photo is handed over in this static field, set
        // before setup() creates the activity.
        PhotoMirrorEffectScreen.photoBitmap = photo;
        PhotoMirrorEffectScreen screen = Robolectric.buildActivity(PhotoMirrorEffectScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoMirrorEffectScreen.class)).setup().get();
        // Runs whatever the screen posted to the main looper while starting, so the view is
        // settled before a test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void backWaitsWhileSavingAndKeepsThePhoto() {
        PhotoMirrorEffectScreen screen = startScreen();
        Bitmap shown = PhotoMirrorEffectScreen.photoBitmap;
        View progress = screen.findViewById(R.id.layout_progress);

        // A visible progress layout is what the screen shows during a save. Back must then neither
        // finish the screen nor recycle or replace the shared photo.
        progress.setVisibility(View.VISIBLE);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertSame(shown, PhotoMirrorEffectScreen.photoBitmap);
        assertFalse(shown.isRecycled());

        // With the progress hidden, Back finishes and releases the photo: the same bitmap is
        // recycled and the static field becomes null.
        progress.setVisibility(View.GONE);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(shown.isRecycled());
        assertNull(PhotoMirrorEffectScreen.photoBitmap);
    }

    /**
     * Native graphics mode makes Canvas drawing produce real pixels, which this test compares
     * before and after each step.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoAndRedoTakeBackAndRestoreAStroke() {
        PhotoMirrorEffectScreen screen = startScreen();
        MirrorView mirrorView = screen.findViewById(R.id.mirrorView);
        // The click handler is called directly with null, so the test relies on it not reading its
        // View.
        screen.onClickDraw(null);
        // The probe is 40 px right of the stroke's start, halfway along the 80 px horizontal line
        // that stroke draws. It therefore changes colour whenever that stroke is shown.
        float x = mirrorView.getWidth() / 4f, y = mirrorView.getHeight() / 2f;
        int before = shown(mirrorView).getPixel((int) x + 40, (int) y);

        stroke(mirrorView, x, y);
        int drawn = shown(mirrorView).getPixel((int) x + 40, (int) y);
        assertNotEquals(before, drawn);
        screen.findViewById(R.id.imageViewUndoClick).performClick();
        // Undo must bring back the exact earlier pixel, not just a similar one.
        assertEquals(before, shown(mirrorView).getPixel((int) x + 40, (int) y));
        screen.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals(drawn, shown(mirrorView).getPixel((int) x + 40, (int) y));

        // after an undo, a new stroke drops the undone one
        screen.findViewById(R.id.imageViewUndoClick).performClick();
        // This stroke runs 60 px higher, so it misses the probe. If redo still brought back the
        // undone stroke, the probe would read the drawn colour instead of before.
        stroke(mirrorView, x, y - 60);
        screen.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals(before, shown(mirrorView).getPixel((int) x + 40, (int) y));
    }

    /**
     * Down at (x, y), eight moves 10 px apart and an up at x + 80: a straight 80 px line. There is
     * no looper idle here, and callers read pixels straight after.
     */
    private static void stroke(MirrorView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 8; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + i * 10, y);
        }
        touch(view, MotionEvent.ACTION_UP, x + 80, y);
    }

    /**
     * Renders the view's current look into a bitmap of its size, so effects drawn over the photo
     * count. The view must be laid out, as createBitmap rejects a zero width or height.
     */
    private static Bitmap shown(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void textMovesWithAFingerAndATapRemovesIt() throws Exception {
        PhotoMirrorEffectScreen screen = startScreen();
        MirrorView mirrorView = screen.findViewById(R.id.mirrorView);

        // The text art screen answers with the file of the text picture.
        Bitmap text = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.YELLOW);
        // The PNG goes in the cache dir so the screen can decode it from the path sent in the
        // "textimgurl" extra.
        File file = new File(screen.getCacheDir(), "text.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            text.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.onClickText(null);
        Intent textArt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TextArtActivity_New.class.getName(), textArt.getComponent().getClassName());
        // Delivers the OK result by hand to the very intent the screen started, as the text art
        // screen would.
        shadowOf(screen).receiveResult(textArt, Activity.RESULT_OK, new Intent().putExtra("textimgurl", file.getPath()));

        // It is placed centred, a third of the way down.
        float x = mirrorView.getWidth() / 2f;
        // The test takes the text's top to be h/3 − 40/3 and adds 20, half the 40 px picture
        // height, to touch its middle. For a view 600 px tall: 200 − 13.3 + 20 ≈ 206.7.
        float y = mirrorView.getHeight() / 3f - 40 / 3f + 20;

        // Down on the text, then moves totalling (60, 50). The up lands where the finger stopped,
        // so the text should end 60 px right and 50 px lower.
        touch(mirrorView, MotionEvent.ACTION_DOWN, x, y);
        touch(mirrorView, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(mirrorView, MotionEvent.ACTION_MOVE, x + 60, y + 50);
        touch(mirrorView, MotionEvent.ACTION_UP, x + 60, y + 50);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag is no tap.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Where it was, nothing is left to tap.
        tap(mirrorView, x, y);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // A tap on the text's new place opens its options; item 0 is the remove choice, as the
        // final check shows.
        tap(mirrorView, x + 60, y + 50);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(options);
        shadowOf(options).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Removed: a tap there opens nothing new.
        tap(mirrorView, x + 60, y + 50);
        // assertSame rather than assertNull: the earlier options dialog stays the latest one, so
        // getting that same object back means no new dialog opened.
        assertSame(options, ShadowAlertDialog.getLatestAlertDialog());
    }
}
