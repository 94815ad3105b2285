/*
 * Runs the shared EditorDriver scenarios against FacebookCoverActivity: saving two photos and a
 * sticker, deleting and saving again, and refusing a sixteenth photo.
 */
package com.km.photo.mixer.fbcover;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.km.photo.mixer.freecollage.EditorDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookCoverActivityTest {

    private EditorDriver open() throws Exception {
        return new EditorDriver(FacebookCoverActivity.class, "Cover");
    }

    @Test
    public void twoPhotosAndAStickerAreSavedAndADeletedPhotoIsNot() throws Exception {
        EditorDriver editor = open();
        Bitmap saved = editor.saveTwoPhotosAndASticker();
        // The cover is saved at 851:315.
        assertEquals(851f / 315f, saved.getWidth() / (float) saved.getHeight(), 0.03f);
        editor.deleteRedAndStickerAndSaveBlueOnly();
    }

    @Test
    public void aSixteenthPhotoIsRefused() throws Exception {
        open().refuseASixteenthPhoto();
    }
}
