/*
 * Runs the photo search screen end to end under Robolectric. setUp writes three one-colour PNG
 * photos into a temporary folder, installs them with FlickrSearch on a StandInServer, starts the
 * server and calls useAsProxy; tearDown stops it. The first test searches, checks which titles
 * match, opens one result in EditScreen and follows its licence button to PhotoLicenseActivity.
 * The second test hands parsePhotos a JSON reply directly. Background work runs inline and the
 * main looper is idled after each step, so results are in place before the assertions.
 */
package com.km.photo.mixer.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.km.photo.mixer.EditScreen;
import com.km.photo.mixer.R;
import com.km.photo.mixer.textoverimageview.DrawView;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import standin.FlickrSearch;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlickrActivityTest {

    /**
     * TemporaryFolder gives each test fresh server and photo folders and removes them afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask's background work inline on the calling thread, so only the results
        // posted to the main looper wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new StandInServer(tmp.newFolder("server"));
        File photos = tmp.newFolder("photos");
        // Two of the three titles contain "waterfall" in different letter case, and the expected
        // titles are the file names without ".png".
        photo(photos, "Autumn waterfall.png", 90, 120);
        photo(photos, "Quiet forest.png", 90, 120);
        photo(photos, "Waterfall at night.png", 90, 120);
        FlickrSearch.install(server, photos);
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a width by height PNG of one solid colour at quality 100 into dir under name; every
     * test photo here is 90 by 120.
     */
    private static void photo(File dir, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs the tasks queued on the main looper, so results posted there are applied before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSearchListsTheMatchingPhotosAndOpensOneInTheEditorWithItsLicence() throws Exception {
        FlickrActivity flickr = Robolectric.buildActivity(FlickrActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlickrActivity.class)
                        .putExtra("frame_category", 101)).setup().get();
        ((EditText) flickr.findViewById(R.id.txtViewSearch)).setText("waterfall");
        // The search is started directly with a null View rather than through a click; idle() then
        // lets the posted results reach the grid.
        flickr.searchPerform(null);
        idle();

        GridView grid = flickr.findViewById(R.id.gridView);
        ListAdapter results = grid.getAdapter();
        // Only two of the three photos match, in the order asserted, with "Quiet forest" left out.
        assertEquals(2, results.getCount());
        assertEquals("Autumn waterfall", ((Photo) results.getItem(0)).getTitle());
        assertEquals("Waterfall at night", ((Photo) results.getItem(1)).getTitle());

        // Position 1 selects "Waterfall at night". The started editor intent must carry an
        // existing local file in "url" and that photo's page address in "license".
        grid.performItemClick(null, 1, 1);
        idle();
        Intent editor = shadowOf(flickr).getNextStartedActivity();
        assertEquals(EditScreen.class.getName(), editor.getComponent().getClassName());
        assertTrue(new File(editor.getStringExtra("url")).isFile());
        String licence = "https://www.flickr.com/photos/standin/3/";
        assertEquals(licence, editor.getStringExtra("license"));

        // The editor is built from the exact intent the search screen started, so it receives the
        // extras checked above.
        EditScreen edit = Robolectric.buildActivity(EditScreen.class, editor).setup().get();
        idle();
        assertNotNull("the photo is the editor's picture", ((DrawView) edit.findViewById(R.id.drawView)).getBitmap());
        View licenceButton = edit.findViewById(R.id.licenseView);
        assertEquals(View.VISIBLE, licenceButton.getVisibility());
        licenceButton.performClick();
        Intent licenceScreen = shadowOf(edit).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), licenceScreen.getComponent().getClassName());
        PhotoLicenseActivity licencePage = Robolectric.buildActivity(PhotoLicenseActivity.class, licenceScreen).setup().get();
        WebView page = licencePage.findViewById(R.id.webview_license);
        // The licence page is loaded as HTML data with a base URL; the test only requires the page
        // address to appear in that data.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(licence));
    }

    @Test
    public void anEntryWithoutAFieldIsLeftOutOfTheResults() throws Exception {
        // No extras and no search are needed, because parsePhotos is handed the reply directly.
        FlickrActivity flickr = Robolectric.buildActivity(FlickrActivity.class).setup().get();
        // The second entry has no "secret", so only the first one (id 1, server 2, farm 3, secret
        // s) is expected to be kept.
        JSONArray reply = new JSONArray("[{\"id\":\"1\",\"owner\":\"o\",\"secret\":\"s\",\"server\":\"2\",\"farm\":3,\"title\":\"kept\"},"
                + "{\"id\":\"2\",\"owner\":\"o\",\"server\":\"2\",\"farm\":3,\"title\":\"no secret\"}]");

        assertEquals(1, flickr.parsePhotos(reply).size());
        // The thumbnail address is assembled from farm 3, server 2, id 1 and secret s, plus a "_q"
        // suffix, as the expected string shows.
        assertEquals("https://farm3.staticflickr.com/2/1_s_q.jpg", flickr.parsePhotos(reply).get(0).getThumbnailUrl());
    }
}
