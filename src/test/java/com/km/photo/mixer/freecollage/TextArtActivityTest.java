/*
 * Starts TextArtActivity_New with the free collage editor's extras and checks three outcomes:
 * typed text in a chosen font and colour saved as a PNG, text filled from a shader image, and
 * blank text refused. type sets the text and advances the looper so the preview updates. save
 * calls saveArt and decodes the file whose path comes back in "textimgurl". opaqueColours reduces
 * a picture to its fully opaque colours, which are compared with the expected colour or the
 * shader's colours.
 */
package com.km.photo.mixer.freecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.photo.mixer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The text art screen as the editors start it: typed text becomes a PNG whose path comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtActivityTest {

    /** The intent the free collage editor sends (a texture from the editor's set). */
    static Intent editorIntent() {
        // Drawable resources are passed as int ids; the screen starts with no title, no ads and
        // USE_TEXTURE set to false.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TextArtActivity_New.class);
        i.putExtra(TextArtExtras.SHOW_TITLE, false);
        i.putExtra(TextArtExtras.BACK_ICON, R.drawable.ic_back);
        i.putExtra(TextArtExtras.DONE_ICON, R.drawable.selector_done_sticker);
        i.putExtra(TextArtExtras.TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
        i.putExtra(TextArtExtras.TAB_BACKGROUND_SELECTED, R.drawable.tab_selectbackground_selected);
        i.putExtra(TextArtExtras.SHOW_ADS, false);
        i.putExtra(TextArtExtras.TEXTURE, R.drawable.texture1);
        i.putExtra(TextArtExtras.USE_TEXTURE, false);
        i.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb_txtart);
        i.putExtra(TextArtExtras.SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
        i.putExtra(TextArtExtras.MAIN_BACKGROUND, R.drawable.bg_main);
        i.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
        i.putExtra(TextArtExtras.INPUT_BACKGROUND, R.drawable.inputtextfield);
        return i;
    }

    private static TextArtActivity_New start() {
        return Robolectric.buildActivity(TextArtActivity_New.class, editorIntent()).setup().get();
    }

    private static void type(TextArtActivity_New activity, String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        // Advances the looper 100 ms so text-change callbacks and any delayed preview update run
        // before the preview is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Saves and returns the PNG the screen answered with. */
    private static Bitmap save(TextArtActivity_New activity) throws Exception {
        // saveArt gets a null view. On success the activity must be finishing with RESULT_OK and
        // an absolute file path in "textimgurl".
        activity.saveArt(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("textimgurl");
        assertTrue(new File(path).isAbsolute());
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // The first decode reads only the header, to confirm the bytes are a PNG whatever the file
        // is called; the second decodes the pixels.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        assertEquals("image/png", o.outMimeType);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Only pixels with alpha 255 are kept, so anti-aliased edges and a clear background drop out.
     * One-colour text on a transparent ground gives a one-element set.
     */
    private static Set<Integer> opaqueColours(Bitmap b) {
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (Color.alpha(b.getPixel(x, y)) == 255) colours.add(b.getPixel(x, y));
            }
        }
        return colours;
    }

    @Test
    public void typedTextWithAFontAndAColourBecomesAPngWhosePathComesBack() throws Exception {
        TextArtActivity_New activity = start();
        // the editor's texture is the background
        assertNotNull(((ImageView) activity.findViewById(R.id.imageview_photo)).getDrawable());
        type(activity, "Hello");
        TextView preview = activity.findViewById(R.id.txtPreview);
        assertEquals("Hello", preview.getText().toString());

        ListView fonts = activity.findViewById(R.id.lstFonts);
        // The font list's first row, built through the adapter, must read "Alex Brush", and
        // clicking it must give the preview a typeface.
        assertEquals("Alex Brush", ((TextView) fonts.getAdapter().getView(0, null, fonts)
                .findViewById(R.id.textViewFont)).getText().toString());
        fonts.getAdapter().getView(0, null, fonts).findViewById(R.id.textViewFont).performClick();
        assertNotNull(preview.getTypeface());

        activity.findViewById(R.id.btnColor).performClick();
        GridView colours = activity.findViewById(R.id.gridview_color);
        // Position 2 of the colour grid is chosen; the id argument 0 is not checked.
        colours.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Bitmap art = save(activity);
        // The art is cropped smaller than the preview view in both width and height.
        assertTrue(art.getWidth() < preview.getWidth() && art.getHeight() < preview.getHeight());
        // Every opaque pixel must be the colour picked above.
        assertEquals(Set.of(Color.parseColor("#9b27b0")), opaqueColours(art));
    }

    @Test
    public void aShaderPaintsTheTextWithItsImage() throws Exception {
        TextArtActivity_New activity = start();
        type(activity, "Shade");

        activity.findViewById(R.id.btnShader).performClick();
        GridView shades = activity.findViewById(R.id.gridShader);
        // The shader grid holds three items, each a drawable resource id that is decoded below for
        // comparison.
        assertEquals(3, shades.getAdapter().getCount());
        int resId = (Integer) shades.getAdapter().getItem(0);
        shades.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Bitmap shader = BitmapFactory.decodeResource(activity.getResources(), resId);
        Set<Integer> shaderColours = opaqueColours(shader);
        Set<Integer> artColours = opaqueColours(save(activity));
        assertFalse(artColours.isEmpty());
        // Each opaque colour of the art must occur in the shader image, which shows the text is
        // filled from the image rather than painted in a single colour.
        assertTrue(shaderColours.containsAll(artColours));
    }

    @Test
    public void anEmptyTextIsRefusedWithItsMessage() {
        TextArtActivity_New activity = start();
        // Text made only of spaces must count as empty.
        type(activity, "   ");

        activity.saveArt(null);

        // The activity stays open, sets no result and shows msg_enter_some_txt as a toast.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_enter_some_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
