/*
 * Drives EffectsActivity end to end. It writes a solid 60x40 photo to the cache and starts the
 * screen with the photo's URI and a "savepath" extra. It taps the black-and-white item, waits
 * until the displayed bitmap is replaced, and checks that the new bitmap is gray. It then taps
 * done and checks the result code and the saved JPEG. Native graphics mode gives real pixel values
 * to compare.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

    @Test
    public void anEffectChangesThePhotosPixelsAndDoneReturnsTheSavedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The same colour as in ColorFiltersTest, where black and white gives gray 105.
        source.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the sticker screen asks for an effect.
        File saveFile = new File(CollageFrames.create(context).cacheDir + System.currentTimeMillis() + ".jpeg");
        Intent intent = new Intent(context, EffectsActivity.class);
        intent.setData(Uri.fromFile(photo));
        // The activity is expected to write its output to this path, which the test reads back
        // after done.
        intent.putExtra("savepath", saveFile.getAbsolutePath());
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        EffectsView view = activity.findViewById(R.id.sticker);
        // Held by reference: the wait loop below ends once the view holds a different bitmap
        // object.
        Bitmap original = view.getBitmap();

        // The second item is black and white.
        LinearLayout items = activity.findViewById(R.id.containerCategory);
        assertEquals(5, items.getChildCount());
        items.getChildAt(1).performClick();
        // The filtered bitmap arrives later. The loop sleeps 10 ms and drains the main looper on
        // each round, for up to 500 rounds, about five seconds.
        for (int i = 0; i < 500 && view.getBitmap() == original; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int shown = view.getBitmap().getPixel(30, 20);
        // Equal red, green and blue means the displayed picture is gray.
        assertEquals(Color.red(shown), Color.green(shown));
        assertEquals(Color.green(shown), Color.blue(shown));

        activity.findViewById(R.id.imageButtonActivityEffectsDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(saveFile)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved picture keeps the source's 60 px width.
        assertEquals(60, saved.getWidth());
        int pixel = saved.getPixel(30, 20);
        // JPEG encoding shifts channels slightly, so gray is accepted within 8 levels. Blue more
        // than 50 away from 200 shows the saved file was filtered, not copied from the source.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
        assertTrue(Math.abs(Color.blue(pixel) - 200) > 50);
    }
}
