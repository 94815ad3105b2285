/*
 * Robolectric tests of the frame flow. FramesActivity downloads a zipped frame pack from a local
 * StandInServer, and FrameSelectionScreen lists the pack's frames. The portrait and landscape
 * editors then take a gallery photo into the frame's single cell, add a text picture and save.
 * setUp runs AsyncTask work inline and routes requests through the server, so a download finishes
 * within a click plus a main-looper drain. Saved pictures are checked by colour: blue for frame,
 * green for photo, red for text.
 */
package com.km.photo.mixer;

import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.km.photo.mixer.freecollage.EditorDriver;
import com.km.photo.mixer.freecollage.bean.CollageStorage;
import com.km.photo.mixer.textoverimageview.DrawView;
import com.km.photo.mixer.textoverimageview.DrawViewLandScape;
import com.km.photo.mixer.textoverimageview.HotspotItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {

    /**
     * Pure, distinct colours let isFrame, isPhoto and pixelsNear tell the layers apart in the
     * saved picture.
     */
    private static final int FRAME = Color.BLUE;
    private static final int PHOTO = Color.GREEN;
    private static final int TEXT = Color.RED;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runnable::run executes AsyncTask work on the calling thread, so a pack download
        // completes before the click that starts it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new StandInServer(tmp.newFolder("server"));
        server.start();
        // Requests are routed through this server, which answers from files under its root folder.
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        // Stopping again is expected to be harmless, because
        // withTheServerStoppedThePackSaysItCannotDownload already stops the server mid-test.
        server.stop();
    }

    private static byte[] png(int width, int height, int color) {
        // A solid-colour bitmap is encoded to PNG in memory, for both the zip entries and the
        // gallery photo.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String frameJson(int width, int height) {
        // One frame entry with a single cell, block1, centred in the frame with r 40 and rx 10,
        // every value written as a string. For 200x300 the centre is (100,150).
        return "{\"frame_id\":\"" + width + "x" + height + "\",\"base_width\":\"" + width
                + "\",\"base_height\":\"" + height + "\",\"block1\":{\"cx\":\"" + width / 2
                + "\",\"cy\":\"" + height / 2 + "\",\"r\":\"40\",\"rx\":\"10\"}}";
    }

    /** The Waterfall pack: a portrait frame a.png (200x300) and a landscape frame b.png (300x200). */
    private void serveWaterfallPack() throws Exception {
        // The path under the root follows the host and path of the pack's download URL, so the
        // server can find the zip.
        File zip = new File(server.root(), "cdn.photoframes.example/allcollages/WaterfallFrames.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("WaterfallFrames/Frames/a.png"));
            out.write(png(200, 300, FRAME));
            out.putNextEntry(new ZipEntry("WaterfallFrames/Frames/b.png"));
            out.write(png(300, 200, FRAME));
            out.putNextEntry(new ZipEntry("WaterFallFrames/json"));
            // Portrait is listed before landscape, in the same order as the images, so pager page
            // 0 is the portrait frame and page 1 the landscape one.
            out.write(("{\"frames\":[" + frameJson(200, 300) + "," + frameJson(300, 200) + "]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FramesActivity choosePack(int position) {
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).setup().get();
        ListView packs = frames.findViewById(R.id.listViewFramePacks);
        // Clicks a pack row with a null view and an id equal to the position; idle then runs the
        // work the download posts to the main looper.
        packs.performItemClick(null, position, position);
        idle();
        return frames;
    }

    /** Downloads the Waterfall pack through FramesActivity and opens its frame selection screen. */
    private FrameSelectionScreen openWaterfallPack() throws Exception {
        serveWaterfallPack();
        // Row 0 is the pack whose zip serveWaterfallPack wrote.
        Intent selection = shadowOf(choosePack(0)).getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), selection.getComponent().getClassName());
        return Robolectric.buildActivity(FrameSelectionScreen.class, selection).setup().get();
    }

    @Test
    public void choosingAPackDownloadsItFromTheStandInAndShowsItsFrames() throws Exception {
        FrameSelectionScreen selection = openWaterfallPack();

        ArrayList<String> frames = selection.getIntent().getStringArrayListExtra("filePathList");
        assertEquals(2, frames.size());
        assertTrue(frames.get(0).endsWith("WaterfallFrames/Frames/a.png"));
        assertEquals(101, selection.getIntent().getIntExtra("frame_category", 0));
        // One layout per frame entry in the pack's json.
        assertEquals(2, CollageStorage.layouts.size());
        ViewPager pager = selection.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void withTheServerStoppedThePackSaysItCannotDownload() {
        // With the server down the download fails, so no screen is started and a toast is shown
        // instead.
        server.stop();

        FramesActivity frames = choosePack(1);

        assertNull(shadowOf(frames).getNextStartedActivity());
        assertEquals(frames.getString(R.string.unable_to_download_frames), ShadowToast.getTextOfLatestToast());
    }

    /** A photo file the gallery hands back. */
    private Uri photo() throws Exception {
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(120, 120, PHOTO));
        }
        return Uri.fromFile(file);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A tap is a DOWN and an UP at the same point 50 ms apart, dispatched straight to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap render(View view) {
        // The bitmap matches the view's current size, so it needs the view to have been laid out
        // already.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Opens the pack's frame at page in the editor the selection screen starts, taps the cell's
     * add-photo button, answers the gallery pick with a photo and saves; returns the saved picture.
     */
    private Bitmap putAPhotoInTheFrameAndSave(int page, Class<? extends Activity> editorClass) throws Exception {
        FakeMediaStore.install();
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, pick);

        FrameSelectionScreen selection = openWaterfallPack();
        ViewPager pager = selection.findViewById(R.id.pager);
        // Page 0 opens the portrait frame and page 1 the landscape one; clicking the pager starts
        // the editor for the current page.
        pager.setCurrentItem(page);
        pager.performClick();
        Intent editorIntent = shadowOf(selection).getNextStartedActivity();
        assertEquals(editorClass.getName(), editorIntent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(editorClass, editorIntent).setup().get();
        idle();
        View drawView = editor.findViewById(R.id.drawView);
        // The view is drawn once before its hotspot list is read and checked to hold the frame's
        // one cell.
        render(drawView);
        // DrawView keeps its add-photo buttons in hotspots and DrawViewLandScape keeps them in
        // gridCells; both hold HotspotItems.
        List<HotspotItem> hotspots = drawView instanceof DrawView ? ((DrawView) drawView).hotspots
                : ((DrawViewLandScape) drawView).gridCells;
        assertEquals(1, hotspots.size());

        // Tapping the centre of the button's bounds lands inside the button whatever its scale.
        tap(drawView, hotspots.get(0).bounds.centerX(), hotspots.get(0).bounds.centerY());
        Intent pickIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        // Delivers the photo's URI as the gallery's answer; idle lets the editor finish placing
        // the photo before the button is checked.
        shadowOf(editor).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(photo()));
        idle();
        // A filled cell hides its add-photo button.
        assertTrue("the filled cell's button is hidden", hotspots.get(0).hidden);

        // Add text: the text-art screen answers with the picture of the text, a red block.
        editor.findViewById(R.id.tv_addtext).performClick();
        Intent textArt = shadowOf(editor).getNextStartedActivityForResult().intent;
        File text = tmp.newFile("text.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write(png(60, 20, TEXT));
        }
        // The text-art answer is a file path in the "textimgurl" extra, here pointing to a 60x20
        // red PNG.
        shadowOf(editor).receiveResult(textArt, Activity.RESULT_OK,
                new Intent().putExtra("textimgurl", text.getAbsolutePath()));
        idle();

        editor.findViewById(R.id.tv_save).performClick();
        idle();
        // Saving starts ShareActivity with the saved picture's URI as its data; the picture is
        // decoded through the content resolver.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        try (InputStream in = editor.getContentResolver().openInputStream(share.getData())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean isPhoto(int pixel) {
        // Loose thresholds leave room for filtering and encoding to shift channels, while still
        // separating pure green from the blue frame and the red text.
        return Color.green(pixel) > 200 && Color.blue(pixel) < 60 && Color.red(pixel) < 60;
    }

    private static boolean isFrame(int pixel) {
        return Color.blue(pixel) > 200 && Color.green(pixel) < 60 && Color.red(pixel) < 60;
    }

    @Test
    public void aPortraitFrameOpensEditScreenAndSavesThePhotoInItsCellAndTheText() throws Exception {
        Bitmap saved = putAPhotoInTheFrameAndSave(0, EditScreen.class);

        // The cell is in the middle of the frame, which is drawn to the picture's full height.
        assertTrue(isPhoto(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        // Row 5 at the horizontal centre lies near the top edge, outside the cell centred in the
        // frame, so it should show the frame's blue.
        assertTrue(isFrame(saved.getPixel(saved.getWidth() / 2, 5)));
        // More than 100 pixels close to the text colour shows the red block was drawn into the
        // saved picture, not just a few stray pixels.
        assertTrue("the text is in the saved picture", EditorDriver.pixelsNear(saved, TEXT) > 100);
    }

    @Test
    public void aLandscapeFrameOpensEditLandscapeScreenAndSavesThePhotoInItsCellAndTheText() throws Exception {
        // Same flow on page 1: the landscape frame, which the selection screen opens in
        // EditLandscapeScreen.
        Bitmap saved = putAPhotoInTheFrameAndSave(1, EditLandscapeScreen.class);

        assertTrue(isPhoto(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertTrue(isFrame(saved.getPixel(saved.getWidth() / 2, 5)));
        assertTrue("the text is in the saved picture", EditorDriver.pixelsNear(saved, TEXT) > 100);
    }
}
