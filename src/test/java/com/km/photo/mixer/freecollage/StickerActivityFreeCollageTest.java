/*
 * Tests StickerActivityFreeCollage through EditorDriver, with a fresh editor titled "Create
 * collage" for each test. The tests cover saving and deleting items, a texture background,
 * freehand strokes in two brush kinds, a photo replaced by the effects screen's output, and the
 * fifteen-photo limit. Every check reads the picture the save hands to the share screen.
 */
package com.km.photo.mixer.freecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.km.drawonphotolib.brushstyles.BrushPreset;
import com.km.photo.mixer.EffectsActivity;
import com.km.photo.mixer.R;
import com.km.photo.mixer.freecollage.model.CollageImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityFreeCollageTest {

    private EditorDriver open() throws Exception {
        return new EditorDriver(StickerActivityFreeCollage.class, "Create collage");
    }

    @Test
    public void twoPhotosAndAStickerAreSavedAndADeletedPhotoIsNot() throws Exception {
        EditorDriver editor = open();
        Bitmap saved = editor.saveTwoPhotosAndASticker();
        // The saved picture has exactly the canvas size, so the canvas is saved unscaled.
        assertEquals(editor.view.getWidth(), saved.getWidth());
        assertEquals(editor.view.getHeight(), saved.getHeight());
        editor.deleteRedAndStickerAndSaveBlueOnly();
    }

    @Test
    public void aChosenTextureIsTheBackgroundOfTheSavedPicture() throws Exception {
        EditorDriver editor = open();
        editor.addSticker("green", Color.GREEN);

        editor.tool(R.id.imageViewTexture);
        editor.activity.findViewById(1000 + 3).performClick();

        // CollageFrames.textures[3] is a tile of rgb(90, 200, 200).
        Bitmap saved = editor.save();
        // More than half of all pixels must be near the tile colour; for example, over 120,000 of
        // a 400 by 600 picture, which the small sticker alone cannot make up.
        assertTrue(EditorDriver.pixelsNear(saved, Color.rgb(90, 200, 200)) > saved.getWidth() * saved.getHeight() / 2);
    }

    /**
     * Drags along row y from x 10 through 100 to 200, with the three events 10 ms apart.
     */
    private static void stroke(StickerViewFreeCollage view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /** How many separate red stretches the row y of the picture has. */
    private static int redRuns(Bitmap b, int y) {
        int runs = 0;
        boolean inRun = false;
        for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, y);
            // A pixel is red when its red channel exceeds 200 and green and blue stay below 60. A
            // run is counted at each red pixel whose left neighbour was not red, so red, red,
            // blue, red gives 2.
            boolean red = Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
            if (red && !inRun) {
                runs++;
            }
            inRun = red;
        }
        return runs;
    }

    @Test
    public void freeHandStrokesAreSavedInTheBrushKindChosen() throws Exception {
        EditorDriver editor = open();
        editor.addPhoto("blue", Color.BLUE);
        editor.tool(R.id.imageViewDrawFreehand);

        // The default brush: a solid line in the saved colour (red until one is chosen), 15 px.
        int solid = editor.view.getHeight() - 10;
        stroke(editor.view, solid);
        // Dash, chosen in the drawing panel.
        editor.activity.findViewById(BrushPreset.ID_DASH).performClick();
        int dashed = editor.view.getHeight() - 40;
        stroke(editor.view, dashed);
        editor.activity.findViewById(R.id.imageViewDoneClick).performClick();

        Bitmap saved = editor.save();
        // The solid stroke must make one unbroken red run on its row, and the dashed one more than
        // three.
        assertEquals(1, redRuns(saved, solid));
        assertTrue(redRuns(saved, dashed) > 3);
    }

    @Test
    public void aFilteredPhotoIsShownAndSavedWithTheEffectsScreensPicture() throws Exception {
        EditorDriver editor = open();
        editor.addPhoto("blue", Color.BLUE);
        // The photo object is kept so that its URI can be checked before and after filtering.
        CollageImage photo = (CollageImage) editor.first(CollageImage.class);

        editor.tap(photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewFilterPhoto).performClick();
        ShadowActivity.IntentForResult effects = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(EffectsActivity.class.getName(), effects.intent.getComponent().getClassName());
        // The effects screen is asked to work on the photo's current URI.
        assertEquals(photo.getUri(), effects.intent.getData());
        // The effects screen makes the cache folder and writes its picture to "savepath".
        String savePath = effects.intent.getStringExtra("savepath");
        new File(savePath).getParentFile().mkdirs();
        Bitmap filtered = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The result intent is empty, so the yellow picture can only reach the canvas through the
        // file at savepath.
        shadowOf(editor.activity).receiveResult(effects.intent, Activity.RESULT_OK, new Intent());
        EditorDriver.idle();

        // After the result the photo refers to a content URI instead of its file URI, and the save
        // shows yellow with no blue left.
        assertEquals("content", photo.getUri().getScheme());
        Bitmap saved = editor.save();
        assertEquals(0, EditorDriver.pixelsNear(saved, Color.BLUE));
        assertTrue(EditorDriver.pixelsNear(saved, Color.YELLOW) > 100);
    }

    @Test
    public void aSixteenthPhotoIsRefused() throws Exception {
        open().refuseASixteenthPhoto();
    }
}
