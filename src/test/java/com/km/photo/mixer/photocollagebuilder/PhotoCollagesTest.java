/*
 * Runs the collage screens end to end under Robolectric: a colour background chosen on TabActivity
 * opens EditScreen, taps make areas, and each area's "+" starts an image picker that the test
 * answers with a PNG or with a text file. Saving goes through FakeMediaStore and ends in a
 * ShareActivity intent, whose image is read back and checked pixel by pixel. Other tests cover
 * templates saved and reopened in EditScreenTemplate, drawing with undo and redo, deleting an
 * area, and the web tab fed by a local server. Background work posts its results to the main
 * looper, so helpers keep idling it and sleeping until a condition holds.
 */
package com.km.photo.mixer.photocollagebuilder;

import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.km.photo.mixer.R;
import com.km.photo.mixer.ShareActivity;
import com.km.photo.mixer.layers.AppPrefs;
import com.km.photo.mixer.photocollagebuilder.view.DrawView;
import com.km.photo.mixer.photocollagebuilder.view.DrawViewTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Native graphics give bitmaps real pixels, which the compress, decode and getPixel checks depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCollagesTest {

    /**
     * The two photo colours are far apart from each other and from the blue background, given the
     * 40-per-channel tolerance of near.
     */
    private static final int BLUE = Color.rgb(0, 0, 255);
    private static final int GREEN = Color.rgb(0, 255, 0);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ImageLoader is a process-wide singleton, so an instance left over from an earlier test
        // is destroyed before it is set up for this test's application.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // Resets the fake store's rows, saved files and unavailable flag; saved pictures are
        // written through its insert and openFile.
        FakeMediaStore.install();
        // an app that answers ACTION_GET_CONTENT for images, as a gallery does
        ComponentName picker = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    @After
    public void tearDown() {
        // Destroying the loader here keeps it from carrying this test's context into the next
        // test.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give background work roughly ten seconds before the
        // test fails with "timed out".
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep lets background threads progress between idles, since idling runs only
            // what is already posted.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void tap(View view, float x, float y) {
        // taps stand apart in time, as a user's do
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Bitmap render(View view) {
        // The bitmap has the view's size, so createBitmap throws if the view has not been laid
        // out; drawing it also gives the view a pass of onDraw, which makeAreaWithPhoto relies on.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Uri photoFile(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A file that a picker may hand back but that holds no picture. */
    private Uri noPicture() throws Exception {
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(note);
    }

    private static boolean near(int pixel, int color) {
        // Alpha is ignored; for example a pixel of rgb(20, 230, 10) is near GREEN, since its
        // differences of 20, 25 and 10 are all under 40.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Answers the picker the activity opened last with the given photo. */
    private static void answerPicker(Activity activity, Uri photo) {
        ShadowActivity.IntentForResult pick;
        do {
            // Each call takes one intent off the started-for-result queue, so intents with other
            // request codes are skipped until one with code 11 appears; an empty queue fails the
            // test.
            pick = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("a picker opens", pick);
        } while (pick.requestCode != 11);
        // Delivers RESULT_OK with the photo as data to the activity's onActivityResult for that
        // pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The colour tab's first background, opened the way the tab opens it. */
    private EditScreen openColourBackground() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The grid is read from the tab as built, with no tab switch first.
        GridView colours = tab.findViewById(R.id.gridview_local_photo);
        // the sixth colour, a blue that the red brush and the photos stand out from
        colours.performItemClick(null, 5, 5);
        // The editor is started from the intent the tab made, so it gets exactly the extras the
        // tab sends.
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(EditScreen.class.getName(), intent.getComponent().getClassName());
        assertTrue(tab.isFinishing());
        EditScreen edit = Robolectric.buildActivity(EditScreen.class, intent).setup().get();
        // Idling runs any drawing or loading the editor posted during setup.
        idle();
        return edit;
    }

    /** A tap on the photo makes an area; a tap on its "+" picks a photo for it. */
    private void makeAreaWithPhoto(EditScreen edit, float x, float y, Uri photo) throws Exception {
        DrawView view = edit.findViewById(R.id.drawView);
        // Counting areas before the tap makes the waits relative, so the helper works for a second
        // area too: with one area already, it waits for two.
        int areas = edit.areas.size();
        tap(view, x, y);
        // the "+" of the new area appears with the next drawing
        waitUntil(() -> {
            render(view);
            return edit.areas.size() == areas + 1 && view.collageImages.size() == 1;
        });
        // The same point now hits the new area's "+", which starts the picker.
        tap(view, x, y);
        answerPicker(edit, photo);
        // Both the editor's URI list and the view's image list must grow, as the photo loads in
        // the background.
        waitUntil(() -> edit.imageUris.size() == areas + 1 && view.getImages().size() == areas + 1);
    }

    private Bitmap savedPicture(Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] share = new Intent[1];
        waitUntil(() -> {
            // The save is left up to 200 ms of looper time per round to post its delayed steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Drains every started intent and keeps any ShareActivity one; the others are dropped.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && ShareActivity.class.getName().equals(started.getComponent().getClassName())) {
                    share[0] = started;
                }
            }
            return share[0] != null;
        });
        // The share intent's data is opened through the content resolver; content URIs from
        // FakeMediaStore's insert are served by its openFile.
        try (InputStream in = activity.getContentResolver().openInputStream(share[0].getData())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void aColourBackgroundTakesTwoAreasWithAPhotoEachAndSavesThePicture() throws Exception {
        EditScreen edit = openColourBackground();
        DrawView view = edit.findViewById(R.id.drawView);
        // The view has been laid out by setup, so these are its real pixel sizes.
        int w = view.getWidth(), h = view.getHeight();

        // A quarter and three quarters across, a third and two thirds down, keeps the two areas
        // far apart.
        makeAreaWithPhoto(edit, w / 4f, h / 3f, photoFile("blue", BLUE));
        makeAreaWithPhoto(edit, w * 3 / 4f, h * 2 / 3f, photoFile("green", GREEN));

        edit.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imageViewsave_mycreation).performClick();
        Bitmap saved = savedPicture(edit);
        // The saved picture matches the view's width, so view coordinates can be used directly on
        // it.
        assertEquals(w, saved.getWidth());
        assertTrue(near(saved.getPixel(w / 4, h / 3), BLUE));
        assertTrue(near(saved.getPixel(w * 3 / 4, h * 2 / 3), GREEN));
        // around the areas the colour background stays
        Bitmap background = BitmapFactory.decodeResource(app.getResources(), R.drawable.color_6);
        // Five pixels from the top in the middle lies outside both areas.
        assertTrue(near(saved.getPixel(w / 2, 5), background.getPixel(0, 0)));
    }

    @Test
    public void anAreaTooCloseToAnotherIsRefusedWithItsMessage() throws Exception {
        EditScreen edit = openColourBackground();
        DrawView view = edit.findViewById(R.id.drawView);
        int w = view.getWidth(), h = view.getHeight();
        makeAreaWithPhoto(edit, w / 4f, h / 3f, photoFile("blue", BLUE));

        // outside the first area, but the new one would overlap it
        int r = AppPrefs.getAreaRadius(app);
        // The centres end up 1.5r apart: more than r, so the tap misses the first area, yet less
        // than the 2r two areas of radius r need to stay apart.
        tap(view, w / 4f + 1.5f * r, h / 3f);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.too_close_to_other_transparent_area), ShadowToast.getTextOfLatestToast());
        // Only the first area is kept.
        assertEquals(1, edit.areas.size());
        // the refused area leaves no sizes behind
        assertEquals(1, edit.innerSizes.size());
        assertEquals(1, edit.outerSizes.size());
    }

    @Test
    public void anAreaWhosePickGaveNoPictureTakesTheNextPick() throws Exception {
        EditScreen edit = openColourBackground();
        DrawView view = edit.findViewById(R.id.drawView);
        float x = view.getWidth() / 4f, y = view.getHeight() / 3f;
        // The steps of makeAreaWithPhoto are done by hand here, since that helper would wait for a
        // photo that never loads.
        tap(view, x, y);
        waitUntil(() -> {
            render(view);
            return edit.areas.size() == 1 && view.collageImages.size() == 1;
        });
        tap(view, x, y);
        answerPicker(edit, noPicture());
        // A failed load leaves no URI, but the area stays, so another tap at the same point opens
        // the picker again.
        waitUntil(() -> app.getString(R.string.image_cannot_loaded).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.imageUris.isEmpty());

        tap(view, x, y);
        answerPicker(edit, photoFile("blue", BLUE));
        waitUntil(() -> edit.imageUris.size() == 1 && view.getImages().size() == 1);
        // The area's centre now shows the blue photo.
        assertTrue(near(render(view).getPixel((int) x, (int) y), BLUE));
    }

    @Test
    public void aTemplatePictureThatCannotBeReadEndsTheEditorWithItsMessage() throws Exception {
        // A template start whose picture is a text file; the toast and finish must come during
        // setup.
        Intent intent = new Intent(app, EditScreen.class).putExtra("galleryPath", noPicture().getPath())
                .putExtra("isLocalPhotos", false).putExtra("isFromTemplate", true);
        EditScreen edit = Robolectric.buildActivity(EditScreen.class, intent).setup().get();
        assertEquals(app.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void closingTheSaveDialogWithoutAChoiceShowsTheAreasAgain() throws Exception {
        EditScreen edit = openColourBackground();
        DrawView view = edit.findViewById(R.id.drawView);
        makeAreaWithPhoto(edit, view.getWidth() / 4f, view.getHeight() / 3f, photoFile("blue", BLUE));

        edit.findViewById(R.id.btn_save).performClick();
        // The areas are hidden while the save dialog is up.
        assertTrue(view.hideCollage);
        ShadowDialog.getLatestDialog().cancel();
        // Idling runs what the cancel posted, which shows the areas again.
        idle();
        assertTrue(!view.hideCollage);
    }

    /** Saves a two-area colour collage as a template and opens it from the templates tab. */
    private EditScreenTemplate saveAndOpenTemplate() throws Exception {
        EditScreen edit = openColourBackground();
        DrawView view = edit.findViewById(R.id.drawView);
        int w = view.getWidth(), h = view.getHeight();
        makeAreaWithPhoto(edit, w / 4f, h / 3f, photoFile("blue", BLUE));
        makeAreaWithPhoto(edit, w * 3 / 4f, h * 2 / 3f, photoFile("green", GREEN));

        edit.findViewById(R.id.btn_save).performClick();
        // The dialog's template choice saves the areas as a template rather than a picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewsave_template).performClick();
        waitUntil(() -> app.getString(R.string.saved_sucessfully).equals(ShadowToast.getTextOfLatestToast()));

        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The tab is built fresh, so its template button and grid reflect the save.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.button_template).getVisibility());
        GridView templates = tab.findViewById(R.id.gridview_template_photo);
        assertEquals(1, templates.getAdapter().getCount());
        templates.performItemClick(null, 0, 0);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(EditScreenTemplate.class.getName(), intent.getComponent().getClassName());

        EditScreenTemplate template = Robolectric.buildActivity(EditScreenTemplate.class, intent).setup().get();
        idle();
        // The template editor must reopen with the same areas the collage had.
        assertEquals(edit.areas, template.templateAreas);
        return template;
    }

    @Test
    public void aSavedTemplateIsListedAndOpensWithItsAreasWhichTakePhotosAndSave() throws Exception {
        EditScreenTemplate template = saveAndOpenTemplate();
        assertEquals(2, template.templateAreas.size());
        DrawViewTemplate templateView = template.findViewById(R.id.drawView);
        // Drawing once first mirrors a user who sees the screen before tapping.
        render(templateView);
        // Green goes to the first area and blue to the second, the reverse of the collage's
        // photos, so the saved picture shows the new photos and not the old ones.
        Uri[] photos = {photoFile("green2", GREEN), photoFile("blue2", BLUE)};
        // a file that is no picture leaves the first area empty, to be filled again
        tap(templateView, template.templateAreas.get(0).centerX(), template.templateAreas.get(0).centerY());
        answerPicker(template, noPicture());
        waitUntil(() -> app.getString(R.string.image_cannot_loaded).equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 2; i++) {
            // A final copy of the loop index for the lambda; the wait is for 1 image after the
            // first pick and 2 after the second.
            final int filled = i + 1;
            tap(templateView, template.templateAreas.get(i).centerX(), template.templateAreas.get(i).centerY());
            answerPicker(template, photos[i]);
            waitUntil(() -> templateView.getImages().size() == filled);
        }

        template.findViewById(R.id.btn_save).performClick();
        Bitmap saved = savedPicture(template);
        // Each area's centre in the saved picture must hold the photo picked for it.
        assertTrue(near(saved.getPixel((int) template.templateAreas.get(0).centerX(), (int) template.templateAreas.get(0).centerY()), GREEN));
        assertTrue(near(saved.getPixel((int) template.templateAreas.get(1).centerX(), (int) template.templateAreas.get(1).centerY()), BLUE));
    }

    @Test
    public void inTheTemplateEditorUndoTakesTheLastStrokeAwayAndRedoBringsItBack() throws Exception {
        EditScreenTemplate template = saveAndOpenTemplate();
        DrawViewTemplate view = template.findViewById(R.id.drawView);
        int w = view.getWidth();
        // between the two areas
        float y = (template.templateAreas.get(0).bottom + template.templateAreas.get(1).top) / 2;
        // Switches the editor to drawing mode before the stroke.
        template.findViewById(R.id.tv_drawonimage).performClick();
        idle();

        long t = SystemClock.uptimeMillis();
        // One stroke across the row from x = 20 to w - 20 in 10-pixel steps, with event times
        // rising along it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x <= w - 20; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + w, MotionEvent.ACTION_UP, w - 20, y, 0));
        // The brush draws in red.
        assertTrue(near(render(view).getPixel(w / 2, (int) y), Color.RED));

        template.findViewById(R.id.imageViewUndoClick).performClick();
        // Undo removes the stroke, so the middle of the row is no longer red.
        assertTrue(!near(render(view).getPixel(w / 2, (int) y), Color.RED));

        template.findViewById(R.id.imageViewRedoClick).performClick();
        // Redo brings the same stroke back.
        assertTrue(near(render(view).getPixel(w / 2, (int) y), Color.RED));
    }

    @Test
    public void deletingAFilledAreaRemovesItAndItsPhotoSoANewAreaCanBeMade() throws Exception {
        EditScreen edit = openColourBackground();
        DrawView view = edit.findViewById(R.id.drawView);
        int w = view.getWidth(), h = view.getHeight();
        makeAreaWithPhoto(edit, w / 4f, h / 3f, photoFile("blue", BLUE));

        // a tap on the photo opens the area's bar, whose delete asks first
        tap(view, w / 4f, h / 3f);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layoutShapeselection).getVisibility());
        // Calls the delete handler directly with a null view; it asks before deleting.
        edit.onDeleteAreaClick(null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting runs in the background, so the test waits for the area list to empty.
        waitUntil(() -> edit.areas.isEmpty());

        assertTrue(edit.imageUris.isEmpty());
        assertTrue(view.getImages().isEmpty());
        assertTrue(!near(render(view).getPixel(w / 4, h / 3), BLUE));
        // A new area elsewhere now starts from zero areas and fills like the first did.
        makeAreaWithPhoto(edit, w * 3 / 4f, h * 2 / 3f, photoFile("green", GREEN));
    }

    @Test
    public void theWebTabListsTheServersBackgroundsAndOneOpensInTheEditor() throws Exception {
        File root = tmp.newFolder("hosts");
        // Files sit under root in a host/path folder, matching the base URL in backgrounds.json.
        File dir = new File(root, "cdn3.media.example/photomixer");
        assertTrue(dir.mkdirs());
        int[] colors = {Color.rgb(200, 40, 40), Color.rgb(40, 40, 200)};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "bg" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "thumb" + i + ".png"))) {
                Bitmap.createScaledBitmap(bitmap, 20, 30, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Each entry names an image and a thumbnail relative to base; the tab is expected to join
        // base and image name, as the galleryPath check below shows.
        Files.write(new File(dir, "backgrounds.json").toPath(), ("{\"base\":\"https://cdn3.media.example/photomixer/\",\"images\":["
                + "{\"image\":\"bg0.png\",\"thumbnail\":\"thumb0.png\"},{\"image\":\"bg1.png\",\"thumbnail\":\"thumb1.png\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The server serves files from root and is set as the proxy, so the app's requests for the
        // base URL are answered from these files.
        StandInServer server = new StandInServer(root);
        server.start();
        server.useAsProxy();
        // The finally block stops the server even when a check fails.
        try {
            TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
            tab.onClickRemotePhoto(null);
            GridView web = tab.findViewById(R.id.gridview_web_images);
            // The adapter is set only after the list has been fetched in the background.
            waitUntil(() -> web.getAdapter() != null);
            assertEquals(2, web.getAdapter().getCount());
            assertEquals(View.VISIBLE, web.getVisibility());

            // Position 1 is bg1, the blue rgb(40, 40, 200) picture.
            web.performItemClick(null, 1, 1);
            Intent intent = shadowOf(tab).getNextStartedActivity();
            assertEquals(EditScreen.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://cdn3.media.example/photomixer/bg1.png", intent.getStringExtra("galleryPath"));

            EditScreen edit = Robolectric.buildActivity(EditScreen.class, intent).setup().get();
            DrawView view = edit.findViewById(R.id.drawView);
            // The background picture is downloaded before the view holds a bitmap.
            waitUntil(() -> view.getBitmap() != null);
            assertTrue(near(view.getBitmap().getPixel(view.getBitmap().getWidth() / 2, view.getBitmap().getHeight() / 2), colors[1]));

            // once the list is gone from the server, the tab says so instead of showing the old one
            assertTrue(new File(dir, "backgrounds.json").delete());
            TabActivity again = Robolectric.buildActivity(TabActivity.class).setup().get();
            again.onClickRemotePhoto(null);
            TextView message = again.findViewById(R.id.textview_msg);
            waitUntil(() -> message.getVisibility() == View.VISIBLE);
            // The message replaces the grid; no older list is shown.
            assertEquals(View.GONE, again.findViewById(R.id.gridview_web_images).getVisibility());
        } finally {
            server.stop();
        }
    }
}
