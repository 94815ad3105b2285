/*
 * Follows one photo through the whole mirror path under Robolectric with native graphics. A
 * gradient photo is put in FakeMediaStore, picked in GalleryActivity, and passed by path to
 * CropImage with a square crop. The cropped bitmap then reaches PhotoMirrorEffectScreen through
 * its static photoBitmap and the intent CropImage starts. Each stage is checked on pixels of
 * MirrorView.getFinalBitmap(): symmetry about the centre column, then also about the centre row,
 * then a textured frame. Last, the file saved through FakeMediaStore and the share screen are
 * checked. settle() gives background work time to post back, and near() absorbs small colour
 * changes from scaling.
 */
package com.km.photo.mixer.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.km.photo.mixer.R;
import com.km.photo.mixer.ShareActivity;
import com.km.photo.mixer.crop.CropImage;
import com.km.photo.mixer.crop.CropImageView;
import com.km.photo.mixer.multiImagePicker.FakeMediaStore;
import com.km.photo.mixer.multiImagePicker.GalleryActivity;
import com.km.photo.mixer.multiImagePicker.GalleryConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * A photo picked in the gallery, cropped square and mirrored; then four mirrors, a 3D frame with
 * a texture, and saving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMirrorPathTest {

    /**
     * Sixty rounds of idling with 10 ms sleeps, about 0.6 s, let results finished on other threads
     * post back and run. The last idle runs whatever arrived during the final sleep.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo that grows redder to the right and greener to the bottom. */
    private static Bitmap gradientPhoto() {
        // Red runs from 0 at x = 0 to 255 at x = 149 and green from 0 at y = 0 to 255 at y = 99,
        // with blue fixed at 80. For example, (75, 50) is rgb(128, 128, 80). Every column and row
        // differs, so a mirrored half can be told from an unmirrored one.
        Bitmap bitmap = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / 149, y * 255 / 99, 80));
            }
        }
        return bitmap;
    }

    /**
     * Each colour channel may differ by up to 39 and alpha is ignored, so colours shifted slightly
     * by scaling or filtering still match.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /**
     * On the middle row, compares columns w/2−1−d and w/2+d, which lie at equal distances either
     * side of the centre line. d skips 4 columns at the seam, steps by 7 and stops short of the
     * outer 2. With w = 100 the pairs run (45, 54), (38, 61) … (3, 96).
     */
    private static void assertMirroredLeftToRight(Bitmap shown) {
        int w = shown.getWidth();
        int y = shown.getHeight() / 2;
        for (int d = 4; d < w / 2 - 2; d += 7) {
            assertTrue("columns " + (w / 2 - 1 - d) + " and " + (w / 2 + d) + " differ",
                    near(shown.getPixel(w / 2 - 1 - d, y), shown.getPixel(w / 2 + d, y)));
        }
    }

    @Test
    public void pickedPhotoIsCroppedSquareMirroredFramedAndSaved() throws Exception {
        // install() comes first, so both the gallery's query and the later save use the fake store
        // that insertedFiles() reads at the end.
        FakeMediaStore.install();
        File photo = FakeMediaStore.addPhoto(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png",
                gradientPhoto(), "Camera");

        // StartScreen.onPhotoMirrors: the gallery for one photo.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        pick.putExtra(GalleryConstants.EXTRA_TITLE, "Choose An Image");
        pick.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        pick.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        pick.putExtra(GalleryConstants.EXTRA_SHOW_ADS, false);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        ((GridView) gallery.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
        // Position 0 is the one photo added; clicking it must close the gallery with RESULT_OK and
        // that photo's absolute path in "path".
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        String path = shadowOf(gallery).getResultIntent().getStringExtra("path");
        assertEquals(photo.getAbsolutePath(), path);

        // StartScreen.onActivityResult: the crop with "image-path".
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
        crop.putExtra("image-path", path);
        // Asks for a square crop; the result's width and height are compared below.
        crop.putExtra("squareCrop", "squareCrop");
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // Lets the crop screen load the photo and place its highlight before the highlight count
        // is read.
        settle();
        CropImageView cropView = cropImage.findViewById(R.id.image);
        assertEquals(1, cropView.highlightViews.size());
        // Done must both put a square bitmap in PhotoMirrorEffectScreen.photoBitmap and start the
        // mirror screen.
        cropImage.onClickDone(null);
        Bitmap cropped = PhotoMirrorEffectScreen.photoBitmap;
        assertNotNull(cropped);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        Intent mirror = shadowOf(cropImage).getNextStartedActivity();
        assertEquals(PhotoMirrorEffectScreen.class.getName(), mirror.getComponent().getClassName());

        // Built from the intent CropImage started, so any extras it added reach the mirror screen.
        PhotoMirrorEffectScreen screen = Robolectric.buildActivity(PhotoMirrorEffectScreen.class, mirror).setup().get();
        settle();
        MirrorView mirrorView = screen.findViewById(R.id.mirrorView);

        // Two mirrors, left to right: the right half is the photo, the left half its mirror image.
        Bitmap two = mirrorView.getFinalBitmap();
        assertMirroredLeftToRight(two);
        int w = two.getWidth();
        // Two controls on the square picture. Two points in the right half must differ, so the
        // picture is not flat. The centre column's top and bottom must differ, so it is not yet
        // mirrored vertically.
        assertTrue(!near(two.getPixel(w / 2 + 2, w / 2), two.getPixel(w - 3, w / 2)));
        assertTrue(!near(two.getPixel(w / 2, 3), two.getPixel(w / 2, w - 4)));

        // The four-mirror option: the picture is now mirrored top to bottom as well.
        screen.onClickMirrors(null);
        settle();
        LinearLayout options = screen.findViewById(R.id.textureLayout);
        // Six options; child 4 is the four-mirror choice.
        assertEquals(6, options.getChildCount());
        options.getChildAt(4).performClick();
        settle();
        Bitmap four = mirrorView.getFinalBitmap();
        assertMirroredLeftToRight(four);
        int size = four.getWidth();
        boolean changed = false;
        // Samples every fifth column. Rows paired about the centre row (d from 4, step 9) must
        // match. At a quarter of the height, at least one column must differ from the two-mirror
        // picture.
        for (int x = 2; x < size - 2; x += 5) {
            for (int d = 4; d < size / 2 - 2; d += 9) {
                assertTrue(near(four.getPixel(x, size / 2 - 1 - d), four.getPixel(x, size / 2 + d)));
            }
            changed |= !near(four.getPixel(x, size / 4), two.getPixel(x, size / 4));
        }
        assertTrue("four mirrors look like two", changed);

        // A 3D frame with a texture: the frame's border shows the texture, its middle the photo.
        screen.onClick3DMirrors(null);
        settle();
        Bitmap framed = mirrorView.getFinalBitmap();
        assertTrue(mirrorView.getTexture() != null);
        // Just off the centre, the framed picture keeps the four-mirror colour.
        assertTrue(near(framed.getPixel(size / 2 + 3, size / 2 + 3), four.getPixel(size / 2 + 3, size / 2 + 3)));
        // At least one corner, 2 px in, must change, since the frame covers the border.
        assertTrue(!near(framed.getPixel(2, 2), four.getPixel(2, 2)) || !near(framed.getPixel(size - 3, size - 3), four.getPixel(size - 3, size - 3)));

        // Saving writes the picture and opens the share screen.
        screen.findViewById(R.id.imageview_photomirrorsave).performClick();
        settle();
        // Advances the looper clock by six seconds, so work posted with a delay up to that long
        // runs before the save is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        // Exactly one file is written, at the picture's full width.
        assertEquals(1, FakeMediaStore.insertedFiles().size());
        Bitmap saved = BitmapFactory.decodeFile(FakeMediaStore.insertedFiles().get(0).getPath());
        assertNotNull(saved);
        assertEquals(size, saved.getWidth());
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    }
}
