/*
 * Exercises the film strip screen. Photos reach FilmStripActivity either through the gallery
 * picker backed by a fake media store or as ClipData file URIs. Tests check the loaded items, the
 * three-photo minimum, the pixels of a saved horizontal strip, dragging in edit mode, and closing
 * when no photos are given. The @Before step resets two static settings, which otherwise carry
 * over between tests, and makes AsyncTask work run inline.
 */
package com.km.photo.mixer.filmstrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.km.photo.mixer.R;
import com.km.photo.mixer.ShareActivity;
import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import com.km.photo.mixer.multiImagePicker.GalleryActivity;
import com.km.photo.mixer.multiImagePicker.GalleryConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilmStripActivityTest {

    /**
     * Photo i is filled with COLORS[i % 3], so an item or a saved cell can be matched to its
     * source by pixel color.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Before
    public void resetStrip() {
        // These statics outlive a single test; resetting them makes each test start from the same
        // mode and style, and the border test expects mode to move from 21 to 22.
        FilmStripView.mode = 21;
        Constant.STYLE = 111;
        // Submitted tasks run at once on the calling thread, so loading finishes inside setup and
        // the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes count 80x60 PNGs into the cache directory and returns their file URIs in order;
     * colors cycle, so photo 3 would be red again.
     */
    private static List<Uri> makePhotos(int count) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i % COLORS.length]);
            File file = new File(context.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }

    /**
     * The first URI starts the ClipData and the rest are added after it, so clip order matches
     * list order. An empty list fails at get(0), which is why the no-photo test builds its own
     * intent.
     */
    private static Intent stripIntent(List<Uri> uris) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmStripActivity.class);
        ClipData clip = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clip);
        return intent;
    }

    /**
     * setup runs the activity through to resume; idling afterwards runs any work it posted.
     */
    private static FilmStripActivity open(Intent intent) {
        ActivityController<FilmStripActivity> controller =
                Robolectric.buildActivity(FilmStripActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Each RGB channel may differ by at most 39; alpha is not compared.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /** Picks the first count of three photos in the picker as the main screen opens it. */
    private static GalleryActivity pick(int count) throws Exception {
        FakeMediaStore.install();
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            FakeMediaStore.addPhoto(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png", bitmap, "Camera");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_DONE_BUTTON, true);
        // The done button is shown and up to 10 photos may be picked. The first count grid cells
        // are clicked, then Done.
        intent.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 10);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        gallery.findViewById(R.id.imageDone1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void pickingThreePhotosOpensTheStripWithThem() throws Exception {
        // Three picks start FilmStripActivity with the picked URIs as ClipData.
        Intent next = shadowOf(pick(3)).getNextStartedActivity();
        assertEquals(FilmStripActivity.class.getName(), next.getComponent().getClassName());

        FilmStripActivity activity = open(next);
        FilmStripView strip = activity.findViewById(R.id.filmstrip_view);
        assertEquals(3, strip.getImages().size());
        for (int i = 0; i < 3; i++) {
            // Item i must carry the i-th clip URI and show that photo's color, so the strip keeps
            // the pick order.
            StripImageItem item = (StripImageItem) strip.getImages().get(i);
            assertEquals(next.getClipData().getItemAt(i).getUri(), item.getUri());
            assertClose(COLORS[i], item.getBitmap().getPixel(0, 0));
        }
    }

    @Test
    public void pickingTwoPhotosShowsTheLimit() throws Exception {
        GalleryActivity gallery = pick(2);
        // With two picks nothing is started and the minimum is shown as a toast.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals("Select atleast 3 photos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHorizontalStripWithPlainBorderIsSaved() throws Exception {
        FakeMediaStore.install();
        FilmStripActivity activity = open(stripIntent(makePhotos(3)));
        FilmStripView strip = activity.findViewById(R.id.filmstrip_view);

        // Changing the mode and then choosing the plain border from the style menu takes mode from
        // 21 to 22 and keeps all three photos.
        activity.findViewById(R.id.image_view_change_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.image_view_style).performClick();
        activity.findViewById(R.id.image_view_plain_border).performClick();
        assertEquals(22, FilmStripView.mode);
        assertEquals(3, strip.getImages().size());

        activity.findViewById(R.id.image_view_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving starts ShareActivity with the saved image's URI as data, which is read back and
        // decoded.
        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        Bitmap saved;
        try (InputStream in = activity.getContentResolver().openInputStream(shareScreen.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // Horizontal: the cells lie side by side, each with its photo and a white plain border.
        assertTrue(saved.getWidth() > saved.getHeight());
        for (int i = 0; i < 3; i++) {
            RectF cell = ((StripImageItem) strip.getImages().get(i)).getBounds();
            int y = (int) cell.centerY();
            assertClose(COLORS[i], saved.getPixel((int) cell.centerX(), y));
            // The cell's center carries its photo's color, and a point 2 pixels inside its left
            // edge is the white border.
            assertClose(Color.WHITE, saved.getPixel((int) cell.left + 2, y));
        }
    }

    @Test
    public void inEditModeADragMovesThePhotoUnderIt() throws Exception {
        FilmStripActivity activity = open(stripIntent(makePhotos(3)));
        FilmStripView strip = activity.findViewById(R.id.filmstrip_view);
        StripImageItem first = (StripImageItem) strip.getImages().get(0);
        float x = first.getCenterX(), y = first.getCenterY();

        // Edit mode must be on for the drag to move the photo.
        activity.findViewById(R.id.image_view_edit).performClick();
        assertTrue(strip.isEditMode());
        long t = SystemClock.uptimeMillis();
        strip.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 15, y + 25, 0));
        strip.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 15, y + 25, 0));

        // A drag of (15, 25) from the first item's center moves that center by the same amount,
        // within half a pixel.
        assertEquals(x + 15, first.getCenterX(), 0.5f);
        assertEquals(y + 25, first.getCenterY(), 0.5f);
    }

    @Test
    public void withoutPhotosTheStripCloses() {
        // An intent without ClipData gives the activity no photos, so it must finish during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmStripActivity.class);
        FilmStripActivity activity = open(intent);
        assertTrue(activity.isFinishing());
    }
}
