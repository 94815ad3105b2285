/*
 * Tests the grid collage editor built around StickerView. A two-photo layout is opened through
 * StyleChooserActivity. Each cell is filled by tapping it and answering the ACTION_GET_CONTENT
 * request with a solid-colour PNG. The view is then drawn into a bitmap so pixels can be read.
 * Background tasks run at once on the calling thread while their results wait on the main looper,
 * so idle() follows each action. setUp and tearDown reset the shared static state (provider cache,
 * media store, executor, picked copies) so that tests stay independent. The checks cover the saved
 * collage cell by cell, the warning for an empty cell, stickers and text, freehand strokes with
 * undo and redo, and replacing or filtering a photo from a cell's options dialog.
 */
package com.km.photo.mixer;

import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.km.photo.mixer.photocollagebuilder.model.PhotoItem;
import com.km.photo.mixer.stickers.StickerCategoryActivity;
import com.km.photo.mixer.textart.TextItem;
import com.km.photo.mixer.layers.PickedFiles;
import com.km.photo.mixer.freecollage.TextArtActivity_New;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The grid collage: a layout is chosen, its cells are filled from the picker and the collage is
 * saved; stickers, text and strokes are added on top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {

    @Before
    public void setUp() {
        // background work runs at once; its results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the folders of the first app it served; each test has new ones
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // the device's media store
        FakeMediaStore.install();
        // an app that answers "pick an image"
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    @After
    public void tearDown() {
        // Clears the executor override from setUp so that other test classes get normal AsyncTask
        // scheduling.
        ShadowPausedAsyncTask.reset();
        // the copies of picked photos would be read by the collage service
        File[] picked = new File(PickedFiles.directoryPath).listFiles();
        // listFiles returns null when the folder does not exist, as when a test picked nothing.
        if (picked != null) {
            for (File file : picked) {
                file.delete();
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File imageFile(String name, int color) throws Exception {
        // PNG is lossless and ignores the quality value, so the colours reach the editor exactly
        // and only later scaling can shift them.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The layout chooser's first two-photo layout, as the chooser starts the editor. */
    private static StickerActivity openTwoPhotoLayout() {
        StyleChooserActivity chooser = Robolectric.buildActivity(StyleChooserActivity.class).setup().get();
        LinearLayout twoPhotos = chooser.findViewById(R.id.photos2layout);
        // The first child of the two-photo row must start the editor with frame2_1, the frame
        // whose cell rectangles later tests read from CollageFrames.
        twoPhotos.getChildAt(0).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.drawable.frame2_1, intent.getIntExtra("frame", 0));

        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        // Runs the work posted during setup, then draws once so the view and its cell placeholders
        // exist before any touch.
        idle();
        render(activity);
        return activity;
    }

    private static Bitmap render(Activity activity) {
        View view = activity.findViewById(R.id.sticker);
        // createBitmap throws for a zero width or height, so this also fails if the view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; recycle returns the event
        // to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void fillCell(StickerActivity activity, int cell, File image) {
        StickerView view = activity.findViewById(R.id.sticker);
        // stickers holds the cell placeholders in cell order; a tap at a placeholder's centre
        // lands in that cell.
        PhotoItem placeholder = view.stickers.get(cell);
        touch(view, MotionEvent.ACTION_DOWN, placeholder.centerX, placeholder.centerY);
        touch(view, MotionEvent.ACTION_UP, placeholder.centerX, placeholder.centerY);

        // The tap on an empty cell asks for an image with startActivityForResult; the test answers
        // with the file Uri as result data.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        render(activity);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static boolean near(int pixel, int color) {
        // Each channel may differ by at most 39, so pure red (255, 0, 0) still matches (230, 20,
        // 10) after JPEG and scaling blur, while red and blue never match each other.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void twoPickedPhotosAreSavedInTheirCells() throws Exception {
        StickerActivity activity = openTwoPhotoLayout();
        fillCell(activity, 0, imageFile("red.png", Color.RED));
        fillCell(activity, 1, imageFile("blue.png", Color.BLUE));

        click(activity, R.id.imgViewSave);
        // the save shows its progress for five seconds
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));

        // The share intent only shows up after the six seconds of idling above; its imagePath
        // extra is decoded as a plain file path.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imagePath"));
        assertNotNull(saved);
        // the collage is the frame (480 x 600) as shown; cell centres from CollageFrames
        float sx = saved.getWidth() / 480f;
        float sy = saved.getHeight() / 600f;
        // Each row gives a cell's centre x, centre y, width and height in frame units, which is
        // how the probes below read it.
        float[][] cells = CollageFrames.getFrameRects(R.drawable.frame2_1);
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            // the photo fills its cell: centre and the four corners, 6 frame pixels in
            float cx = cells[i][0], cy = cells[i][1], hw = cells[i][2] / 2 - 6, hh = cells[i][3] / 2 - 6;
            float[][] points = {{cx, cy}, {cx - hw, cy - hh}, {cx + hw, cy - hh}, {cx - hw, cy + hh}, {cx + hw, cy + hh}};
            for (float[] p : points) {
                assertTrue("photo " + (i + 1) + " at " + p[0] + "," + p[1],
                        near(saved.getPixel((int) (p[0] * sx), (int) (p[1] * sy)), colors[i]));
            }
        }
        // and stays inside it: the frame shows just above the first cell
        float cell1Top = cells[0][1] - cells[0][3] / 2;
        // This probe sits 6 units above the first cell's top edge at its centre x; red there would
        // mean the photo spilled over the frame.
        assertFalse(near(saved.getPixel((int) (cells[0][0] * sx), (int) ((cell1Top - 6) * sy)), Color.RED));
    }

    @Test
    public void savingWithAnEmptyCellSaysSo() throws Exception {
        StickerActivity activity = openTwoPhotoLayout();
        fillCell(activity, 0, imageFile("red.png", Color.RED));

        click(activity, R.id.imgViewSave);

        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        Intent started;
        // Drains every started intent; other screens may start, but none of them may be the share
        // screen.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertTrue(started.getComponent() == null
                    || !ShareActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void aStickerAndATextAreAddedAndAStrokeIsDrawn() throws Exception {
        StickerActivity activity = openTwoPhotoLayout();
        StickerView view = activity.findViewById(R.id.sticker);

        click(activity, R.id.imageViewSticker);
        // The sticker button must start StickerCategoryActivity for a result, and the chosen paths
        // come back as file Uri strings under "StickerpathList".
        ShadowActivity.IntentForResult stickers = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), stickers.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Uri.fromFile(imageFile("sticker.png", Color.GREEN)).toString());
        shadowOf(activity).receiveResult(stickers.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("StickerpathList", paths));
        idle();

        click(activity, R.id.imgViewAddText);
        ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextArtActivity_New.class.getName(), text.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK,
                new Intent().putExtra("textimgurl", imageFile("text.png", Color.YELLOW).getAbsolutePath()));
        idle();

        // The sticker and the text both have to become TextItem entries in getImages, so the count
        // must be exactly 2.
        int items = 0;
        for (Object item : view.getImages()) {
            if (item instanceof TextItem) {
                items++;
            }
        }
        assertEquals(2, items);

        click(activity, R.id.imgViewDrawFreehand);
        // The stroke starts a quarter of the way in and three quarters down, then moves in
        // 10-pixel steps to x + 80; the probe at x + 40 lies halfway along it.
        int x = view.getWidth() / 4;
        int y = view.getHeight() * 3 / 4;
        int before = render(activity).getPixel(x + 40, y);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 8; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + i * 10, y);
        }
        touch(view, MotionEvent.ACTION_UP, x + 80, y);
        int after = render(activity).getPixel(x + 40, y);
        // A changed probe pixel proves the stroke was drawn, not just recorded.
        assertNotEquals(before, after);

        click(activity, R.id.imageViewUndoClick);
        // Undo must restore the pixel exactly, so the stroke leaves no trace.
        assertEquals(before, render(activity).getPixel(x + 40, y));

        // a new stroke drops the undone one: Redo does not bring it back
        touch(view, MotionEvent.ACTION_DOWN, x, y - 60);
        touch(view, MotionEvent.ACTION_MOVE, x + 80, y - 60);
        touch(view, MotionEvent.ACTION_UP, x + 80, y - 60);
        // The second stroke runs 60 pixels higher, so the probe still shows the first line; Redo
        // leaving the pixel unchanged means the new stroke cleared the undone one.
        click(activity, R.id.imageViewRedoClick);
        assertEquals(before, render(activity).getPixel(x + 40, y));
    }

    /**
     * Reads the rendered colour at a cell's centre: frame units are scaled by the on-screen
     * destination width over 480 and offset by its left and top. A 240-wide destination at left 20
     * gives scale 0.5, so a centre x of 100 becomes pixel 70.
     */
    private static int savedCellColor(StickerActivity activity, int cell) {
        StickerView view = activity.findViewById(R.id.sticker);
        Bitmap shown = render(activity);
        float[] rect = CollageFrames.getFrameRects(R.drawable.frame2_1)[cell];
        // One scale from the width serves both axes, which holds only while the frame is shown
        // without stretching.
        float scale = view.getDest().width() / 480f;
        return shown.getPixel((int) (view.getDest().left + rect[0] * scale), (int) (view.getDest().top + rect[1] * scale));
    }

    @Test
    public void aTappedPhotoIsReplacedOrFilteredInItsCell() throws Exception {
        StickerActivity activity = openTwoPhotoLayout();
        fillCell(activity, 0, imageFile("red.png", Color.RED));
        StickerView view = activity.findViewById(R.id.sticker);
        PhotoItem cell = view.stickers.get(0);

        // change: the options dialog, the picker, and the new photo takes the cell
        touch(view, MotionEvent.ACTION_DOWN, cell.centerX, cell.centerY);
        touch(view, MotionEvent.ACTION_UP, cell.centerX, cell.centerY);
        // A tap on a filled cell opens an options dialog instead of the picker; its change button
        // starts the pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewChangePhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(imageFile("green.png", Color.GREEN))));
        idle();
        // The green photo now shows at the centre of cell 0, which is where the red one was
        // before.
        assertTrue(near(savedCellColor(activity, 0), Color.GREEN));

        // filter: the effects screen gets the photo and a file to write; its result is shown
        touch(view, MotionEvent.ACTION_DOWN, cell.centerX, cell.centerY);
        touch(view, MotionEvent.ACTION_UP, cell.centerX, cell.centerY);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewFilterPhoto).performClick();
        ShadowActivity.IntentForResult effects = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EffectsActivity.class.getName(), effects.intent.getComponent().getClassName());
        // The effects screen gets the photo as intent data and a file path under "savepath" to
        // write its result to.
        assertNotNull(effects.intent.getData());
        File filtered = new File(effects.intent.getStringExtra("savepath"));
        Bitmap grey = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(filtered)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The test writes a grey JPEG to that path and reports "bitmapchanged"; grey can only come
        // from that file, so a grey cell shows that the editor reloaded it.
        shadowOf(activity).receiveResult(effects.intent, Activity.RESULT_OK, new Intent().putExtra("bitmapchanged", true));
        idle();
        assertTrue(near(savedCellColor(activity, 0), Color.GRAY));
    }
}
