/*
 * The constructor starts the editor with StartScreen's extras, calls FakeMediaStore.install() and
 * registers a gallery activity for image picks. The other methods press tool buttons, answer the
 * pickers' start-for-result intents with generated PNGs, tap items on the StickerViewFreeCollage
 * canvas and answer the dialogs that follow. Adding and saving wait on observable state rather
 * than a fixed delay: waitFor polls while idling the main looper, for up to 20 seconds. Saved
 * pictures are read back from the path handed to ShareActivity and judged by counting pixels near
 * a colour. The scenario methods at the end chain these steps so that both editors' tests can
 * share them.
 */
package com.km.photo.mixer.freecollage;

import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;


import com.km.photo.mixer.R;
import com.km.photo.mixer.ShareActivity;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.CollageItem;
import com.km.photo.mixer.freecollage.model.FreeCollageSticker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Works one of the two editors (free collage, cover) the way a user does: the tool buttons,
 * the gallery's and the sticker picker's answers, taps on the canvas and the dialogs they open.
 */
public class EditorDriver {

    /**
     * The editor under test. It and view are set once in the constructor and used by every helper.
     */
    public final Activity activity;
    /**
     * The canvas found by R.id.sticker. Its getImages list is the source for counts, lookups and
     * tap targets.
     */
    public final StickerViewFreeCollage view;

    /**
     * screen's layout must contain R.id.sticker as a StickerViewFreeCollage, or the cast below
     * fails; titleKey is passed through unchanged.
     */
    public EditorDriver(Class<? extends Activity> screen, String titleKey) throws Exception {
        // The same extras StartScreen sends.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.km.photo.mixer", screen.getName());
        intent.putExtra("url", "");
        intent.putExtra("titleKey", titleKey);
        intent.putExtra("iscut", false);
        intent.putExtra("iscollage", true);
        // The device's media store, where the editor's save writes the picture.
        FakeMediaStore.install();
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        view = (StickerViewFreeCollage) activity.findViewById(R.id.sticker);
        // A gallery app answers ACTION_GET_CONTENT for images.
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // The package manager has to know the component before the filter is added to it, so that
        // an ACTION_GET_CONTENT query for image data resolves to this activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        idle();
    }

    /**
     * Advances the main looper's clock by 50 ms and runs everything that becomes due. Unlike a
     * plain idle(), this also runs posts delayed by up to 50 ms.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Checks condition, then sleeps 10 ms and idles the main looper before checking again, so
     * results posted from background threads get applied. It fails with "timed out" once 20
     * seconds of wall-clock time pass while the condition is still false.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * The file goes into the activity's cache directory as name plus ".png"; a later call with the
     * same name overwrites it.
     */
    public File pngFile(String name, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    public int count(Class<?> type) {
        int n = 0;
        // Counts over a copy of getImages, so items added while counting don't disturb the loop.
        // isInstance means subclasses of type are counted too.
        for (Object o : new ArrayList<Object>(view.getImages())) {
            if (type.isInstance(o)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Every tool sits behind the tools dialog button, so that button is clicked first and then the
     * button with the given id.
     */
    public void tool(int id) {
        activity.findViewById(R.id.imageViewShowToolSDialog).performClick();
        activity.findViewById(id).performClick();
        idle();
    }

    /** Photo tool, then the gallery answers with a picture of one colour. */
    public void addPhoto(String name, int color) throws Exception {
        // The count is taken before the tool is used, so the wait below ends only when exactly one
        // more photo is present.
        int before = count(CollageImage.class);
        tool(R.id.imageViewOpenImage);
        // The tool must have queued a start-for-result request; it is answered with the file URI
        // of a 200 by 150 PNG.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the gallery is opened", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Intent answer = new Intent().setData(Uri.fromFile(pngFile(name, color, 200, 150)));
        // receiveResult matches the pending request by its intent, so the editor gets the request
        // code it used.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        waitFor(() -> count(CollageImage.class) == before + 1);
        idle();
    }

    /** Sticker tool, then the sticker picker answers with one sticker of one colour. */
    public void addSticker(String name, int color) throws Exception {
        // Stickers are counted apart from photos, so this wait depends only on the sticker's
        // arrival.
        int before = count(FreeCollageSticker.class);
        tool(R.id.imageViewSticker);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the sticker picker is opened", pick);
        ArrayList<String> paths = new ArrayList<String>();
        // The picker's answer is a list of file URI strings under "StickerpathList", here holding
        // one 40 by 40 PNG.
        paths.add(Uri.fromFile(pngFile(name, color, 40, 40)).toString());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("StickerpathList", paths));
        waitFor(() -> count(FreeCollageSticker.class) == before + 1);
        idle();
    }

    /** Save tool; returns the picture handed to the share screen. */
    public Bitmap save() throws Exception {
        tool(R.id.imageViewSave);
        // The one-element array lets the lambda store the intent it finds, since a captured local
        // variable must be effectively final.
        final Intent[] share = new Intent[1];
        waitFor(() -> {
            // Each poll takes the next started activity off the queue. Intents for other screens
            // are dropped, and polling goes on until one targets ShareActivity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ShareActivity.class.getName().equals(next.getComponent().getClassName())) {
                share[0] = next;
            }
            return share[0] != null;
        });
        // ShareActivity is handed a file path under "imagePath"; decoding that file gives the
        // saved picture.
        String path = share[0].getStringExtra("imagePath");
        assertNotNull(path);
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(saved);
        return saved;
    }

    /** A point of the canvas where item is the topmost item. */
    public float[] pointOn(CollageItem item) {
        // Scans the canvas row by row on a 4-pixel grid and returns the first point where
        // getItemAt reports item. An item covered everywhere, or falling between grid points, ends
        // in the AssertionError.
        for (int y = 0; y < view.getHeight(); y += 4) {
            for (int x = 0; x < view.getWidth(); x += 4) {
                if (view.getItemAt(x, y) == item) {
                    return new float[]{x, y};
                }
            }
        }
        throw new AssertionError("item not visible");
    }

    public void tap(CollageItem item) {
        float[] p = pointOn(item);
        // Down and up at the same point, 50 ms apart with no move in between, form a plain tap on
        // the item.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    /** Taps the photo and picks delete in its options dialog. */
    public void deletePhoto(CollageImage photo) {
        tap(photo);
        // The tap's options dialog is the latest dialog shown, and its delete button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imageViewDeletePhoto).performClick();
        idle();
    }

    /** Taps the sticker and answers yes to the delete question. */
    public void deleteSticker(FreeCollageSticker sticker) {
        tap(sticker);
        // A sticker tap shows an AlertDialog instead of the photo options, answered with its yes
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.buttonDialogYes).performClick();
        idle();
    }

    /**
     * Returns the first item of type in getImages order, or null when there is none.
     */
    public Object first(Class<?> type) {
        for (Object o : view.getImages()) {
            if (type.isInstance(o)) {
                return o;
            }
        }
        return null;
    }

    /** How many pixels are within 40 of color in each channel (the picture is a JPEG). */
    public static int pixelsNear(Bitmap b, int color) {
        int n = 0;
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int p : px) {
            // Alpha is ignored. For example, a pixel of rgb(230, 10, 20) counts as near Color.RED,
            // because every channel differs from (255, 0, 0) by less than 40.
            if (Math.abs(Color.red(p) - Color.red(color)) < 40
                    && Math.abs(Color.green(p) - Color.green(color)) < 40
                    && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                n++;
            }
        }
        return n;
    }

    /** Adds a red and a blue photo and a green sticker, saves, and checks all three are in it. */
    public Bitmap saveTwoPhotosAndASticker() throws Exception {
        addPhoto("red", Color.RED);
        addPhoto("blue", Color.BLUE);
        addSticker("green", Color.GREEN);
        Bitmap saved = save();
        // More than 100 matching pixels per colour shows each item was drawn, wherever it was
        // placed.
        assertTrue(pixelsNear(saved, Color.RED) > 100);
        assertTrue(pixelsNear(saved, Color.BLUE) > 100);
        assertTrue(pixelsNear(saved, Color.GREEN) > 100);
        return saved;
    }

    /** Deletes the red photo and the sticker; the next saved picture has only the blue photo. */
    public void deleteRedAndStickerAndSaveBlueOnly() throws Exception {
        // Index 0 is the red photo, the first one added. After the sticker is also deleted, only
        // the blue photo may remain.
        deletePhoto((CollageImage) view.getImages().get(0));
        deleteSticker((FreeCollageSticker) first(FreeCollageSticker.class));
        assertEquals(1, view.getImages().size());
        Bitmap saved = save();
        // Zero near-red and zero near-green pixels mean neither deleted item is drawn in the new
        // save.
        assertEquals(0, pixelsNear(saved, Color.RED));
        assertEquals(0, pixelsNear(saved, Color.GREEN));
        assertTrue(pixelsNear(saved, Color.BLUE) > 100);
    }

    /** With fifteen photos on it, the add-photo tool opens no picker and says the limit. */
    public void refuseASixteenthPhoto() throws Exception {
        // Fifteen photos reach the limit. The sticker added next must still be accepted at that
        // count, since addSticker waits for it.
        for (int i = 0; i < 15; i++) {
            addPhoto("p" + i, Color.RED);
        }
        addSticker("s", Color.GREEN);
        tool(R.id.imageViewOpenImage);
        // No picker request is queued, and the latest toast is the limit message.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                ShadowToast.getTextOfLatestToast());
        assertEquals(15, count(CollageImage.class));
    }
}
