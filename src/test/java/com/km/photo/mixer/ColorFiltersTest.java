/*
 * Checks ColorFilters' black-and-white, sepia, blue, green and red filters on tiny solid bitmaps.
 * Each filter must return a new bitmap whose pixel leans toward the filter's hue, and the source
 * must keep its colour. A white pixel's red channel must stay at 255 under the red filter, and a
 * half-transparent pixel must keep its alpha through sepia.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFiltersTest {

    /**
     * A solid 2x2 bitmap, so pixel (0,0) stands for the whole image.
     */
    private static Bitmap of(int color) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void eachFilterGivesItsHueOnANewBitmapAndLeavesTheSourceAsItWas() {
        // The three channels are distinct and mid-range, so the exact gray value and each filter's
        // channel order can be checked.
        int source = Color.argb(255, 40, 120, 200);
        Bitmap photo = of(source);

        Bitmap blackWhite = ColorFilters.applyBlackWhite(photo);
        assertNotSame(photo, blackWhite);
        int gray = blackWhite.getPixel(0, 0);
        // 0.299 * 40 + 0.587 * 120 + 0.114 * 200 = 105.2
        assertEquals(Color.rgb(105, 105, 105), gray);

        int sepia = ColorFilters.applySepia(photo).getPixel(0, 0);
        // Sepia must order its channels red, then green, then blue.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));

        int blue = ColorFilters.applyBlue(photo).getPixel(0, 0);
        assertTrue(Color.blue(blue) > Color.green(blue) && Color.green(blue) > Color.red(blue));
        int green = ColorFilters.applyGreen(photo).getPixel(0, 0);
        assertTrue(Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));
        int red = ColorFilters.applyRed(photo).getPixel(0, 0);
        assertTrue(Color.red(red) > Color.green(red) && Color.red(red) > Color.blue(red));

        // Read after all five filters ran on photo, so a filter that changed its input in place
        // would fail here.
        assertEquals(source, photo.getPixel(0, 0));
    }

    @Test
    public void brightPixelsStayInRangeAndAlphaIsKept() {
        // White is 255 in every channel; a red tint must clamp at 255 rather than wrap around.
        int red = ColorFilters.applyRed(of(Color.WHITE)).getPixel(0, 0);
        assertEquals(255, Color.red(red));

        Bitmap halfClear = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Alpha 128 with equal channels, to check that sepia carries alpha through unchanged.
        halfClear.setPixel(0, 0, Color.argb(128, 200, 200, 200));
        assertEquals(128, Color.alpha(ColorFilters.applySepia(halfClear).getPixel(0, 0)));
    }
}
