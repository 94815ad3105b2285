package com.km.photo.mixer.fbcover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.photo.mixer.R;
import com.km.photo.mixer.freecollage.EditorDriver;
import com.km.photo.mixer.freecollage.model.CollageImage;
import com.km.photo.mixer.freecollage.model.FreeCollageSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookCoverActivityTest {

    private EditorDriver open() throws Exception {
        return new EditorDriver(FacebookCoverActivity.class, "Cover");
    }

    @Test
    public void twoPhotosAndAStickerAreSavedAndADeletedPhotoIsNot() throws Exception {
        EditorDriver editor = open();
        editor.addPhoto("red", Color.RED);
        editor.addPhoto("blue", Color.BLUE);
        editor.addSticker("green", Color.GREEN);

        Bitmap saved = editor.save();
        // The cover is saved at 851:315.
        assertEquals(851f / 315f, saved.getWidth() / (float) saved.getHeight(), 0.03f);
        assertTrue(EditorDriver.pixelsNear(saved, Color.RED) > 100);
        assertTrue(EditorDriver.pixelsNear(saved, Color.BLUE) > 100);
        assertTrue(EditorDriver.pixelsNear(saved, Color.GREEN) > 100);

        CollageImage red = (CollageImage) editor.view.getImages().get(0);
        editor.deletePhoto(red);
        editor.deleteSticker((FreeCollageSticker) editor.first(FreeCollageSticker.class));
        assertEquals(1, editor.view.getImages().size());

        saved = editor.save();
        assertEquals(0, EditorDriver.pixelsNear(saved, Color.RED));
        assertEquals(0, EditorDriver.pixelsNear(saved, Color.GREEN));
        assertTrue(EditorDriver.pixelsNear(saved, Color.BLUE) > 100);
    }

    @Test
    public void aSixteenthPhotoIsRefused() throws Exception {
        EditorDriver editor = open();
        for (int i = 0; i < 15; i++) {
            editor.addPhoto("p" + i, Color.RED);
        }
        editor.addSticker("s", Color.GREEN);

        editor.tool(R.id.imageViewOpenImage);

        assertNull(shadowOf(editor.activity).getNextStartedActivityForResult());
        assertEquals(editor.activity.getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                ShadowToast.getTextOfLatestToast());
        assertEquals(15, editor.count(CollageImage.class));
    }
}
