/*
 * Runs the sticker picker end to end under Robolectric against StandInServer. setUp empties the
 * static lists in Constant, writes an index of two categories, the Love category's JSON and four
 * small PNGs, and then starts the server as proxy. The main test opens StickerCategoryActivity,
 * starts StickerSelectionActivity from the intent it asks for, and hands that result back by hand.
 * It then loads the returned URLs with the image loader. The other tests stop the server or remove
 * the active network. waitFor polls with main-looper idles because the loads finish on other
 * threads.
 */
package com.km.photo.mixer.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.km.photo.mixer.Constant;
import com.km.photo.mixer.R;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The sticker picker as the editors start it, against the stand-in sticker server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPickerTest {

    static final String HOST = "stickers.sticker-provider.example";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // These static lists outlive an activity, so each test starts them empty.
        Constant.mStickerCategoryList = new ArrayList<>();
        Constant.subCategoryValue.clear();
        File root = tmp.getRoot();
        StickerDownloaderTest.write(root, HOST + "/v1/index.json",
                "{\"base\":\"https://" + HOST + "/s/\",\"categories\":["
                        + "{\"name\":\"Love\",\"icon\":\"love/icon.png\",\"url\":\"love/love.json\"},"
                        + "{\"name\":\"Party\",\"icon\":\"party/icon.png\",\"url\":\"party/party.json\"}]}");
        // Only Love gets a sticker list; Party's JSON is never written.
        StickerDownloaderTest.write(root, HOST + "/s/love/love.json",
                "{\"base\":\"https://" + HOST + "/s/love/\",\"stickers\":[{\"url\":\"1.png\"},{\"url\":\"2.png\"},{\"url\":\"3.png\"}]}");
        png(new File(root, HOST + "/s/love/icon.png"), Color.MAGENTA);
        png(new File(root, HOST + "/s/love/1.png"), Color.RED);
        png(new File(root, HOST + "/s/love/2.png"), Color.GREEN);
        png(new File(root, HOST + "/s/love/3.png"), Color.BLUE);
        server = new StandInServer(root);
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A 20×10 PNG of one colour, lossless, so pixels read back exactly.
     */
    static void png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The intent the editors send. */
    static Intent editorIntent() {
        // Only drawable ids for the back button, the done button and the top bar, with no category
        // or URL, so the screen must fetch the index itself.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerCategoryActivity.class);
        i.putExtra("back_button", R.drawable.ic_backarrow);
        i.putExtra("done_button", R.drawable.selector_done_btn_large);
        i.putExtra("top_bar", R.drawable.bg_tab);
        return i;
    }

    /**
     * Checks every 20 ms, idling the main looper each time so results posted from other threads
     * land, and fails after 20 seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsTheCategoriesOpensOneAndReturnsTheChosenStickersThatLoad() throws Exception {
        Activity categories = Robolectric.buildActivity(StickerCategoryActivity.class, editorIntent()).setup().get();
        GridView grid = categories.findViewById(R.id.gridStickersCategory);
        waitFor(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        // The row for position 1 is built only to read Party's name.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Party", ((TextView) row.findViewById(R.id.textview_category_name)).getText().toString());

        // The click is at position 0, Love, whatever view is passed; the three stickers below
        // confirm it.
        grid.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(1001, open.requestCode);
        assertEquals(StickerSelectionActivity.class.getName(), open.intent.getComponent().getClassName());

        // Built from the very intent the category screen started, so it gets the category data
        // that screen put there.
        StickerSelectionActivity selection = Robolectric.buildActivity(StickerSelectionActivity.class, open.intent).setup().get();
        GridView stickers = selection.findViewById(R.id.gridStickersCategory);
        waitFor(() -> stickers.getAdapter() != null);
        assertEquals(3, stickers.getAdapter().getCount());
        ((ToggleButton) stickers.getAdapter().getView(0, null, stickers).findViewById(R.id.toggleButton1)).setChecked(true);
        ((ToggleButton) stickers.getAdapter().getView(2, null, stickers).findViewById(R.id.toggleButton1)).setChecked(true);
        // The toggles sit on freshly made row views, not ones shown in the grid. Done can only see
        // the choices if the toggles' listeners record them.
        selection.onDoneClick(null);

        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The selection's result is delivered by hand; the category screen must then finish and
        // pass the list on with RESULT_OK.
        shadowOf(categories).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        List<String> paths = shadowOf(categories).getResultIntent().getStringArrayListExtra("StickerpathList");
        // Full URLs for rows 0 and 2, in row order.
        assertEquals(List.of("https://" + HOST + "/s/love/1.png", "https://" + HOST + "/s/love/3.png"), paths);

        // the editors load each entry with the image loader
        Bitmap first = ImageLoader.getInstance().loadImageSync(paths.get(0));
        assertNotNull(first);
        // The pixel must be exactly red, since the PNG was lossless.
        assertEquals(Color.RED, first.getPixel(5, 5));
        assertEquals(Color.BLUE, ImageLoader.getInstance().loadImageSync(paths.get(1)).getPixel(5, 5));
    }

    @Test
    public void withTheServerDownItSaysSoAndCloses() throws Exception {
        server.stop();

        Activity categories = Robolectric.buildActivity(StickerCategoryActivity.class, editorIntent()).setup().get();
        // The screen closes by itself once the failed download is reported.
        waitFor(categories::isFinishing);

        assertEquals(categories.getString(R.string.limited_ntwrk_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(categories).getResultCode());
    }

    @Test
    public void offlineItSaysSoAndClosesAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity categories = Robolectric.buildActivity(StickerCategoryActivity.class, editorIntent()).setup().get();

        // The screen finishes during setup, without waiting.
        assertTrue(categories.isFinishing());
        assertEquals(categories.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        // No request reached the server.
        assertTrue(server.requests().isEmpty());
    }
}
