/*
 * Tests StickerDownloader against StandInServer, which serves files written under a temporary
 * folder as host/path and is set as the proxy. That lets both http and https URLs reach those
 * files. download() runs DownloadJson, blocks on the mJsonDownloader future, then idles the main
 * looper, so every listener call has been recorded in Calls, in order. The cases cover joining
 * each path to the JSON's base, entries lacking a url, JSON without base, text that is not JSON,
 * an index over a megabyte, and a missing file or a stopped server.
 */
package com.km.photo.mixer.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StickerDownloaderTest {

    /**
     * Plain http; its file lives at stickers.sticker-provider.example/v1/index.json under the
     * server's root.
     */
    static final String INDEX_URL = "http://stickers.sticker-provider.example/v1/index.json";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;

    /** What the downloader reported, in order. */
    static class Calls implements StickerDownloader.DownloadListener {
        final List<String> events = new ArrayList<>();
        ArrayList<CategoryItem> categories;
        ArrayList<SubCategoryItem> stickers;
        /**
         * Progress is ignored, so events holds only the outcome callbacks.
         */
        public void onDownloadProgressUpdate(int progress) { }
        public void onCategoryDownloaded(ArrayList<CategoryItem> list) { categories = list; events.add("categories"); }
        public void onSubCategoryDownloaded(String name, ArrayList<SubCategoryItem> list) { stickers = list; events.add("stickers " + name); }
        public synchronized void onDownloadFailed() { events.add("failed"); }
        public synchronized void onNetworkProblem() { events.add("network"); }
    }

    /**
     * hostAndPath is relative to root, matching how the server looks files up; parent folders are
     * made first.
     */
    static void write(File root, String hostAndPath, String text) throws Exception {
        File f = new File(root, hostAndPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(tmp.getRoot());
        server.start();
        server.useAsProxy();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fresh downloader and listener each time, so events from one call never mix with another's.
     */
    private Calls download(String name, String url) throws Exception {
        Calls calls = new Calls();
        StickerDownloader downloader = new StickerDownloader();
        downloader.DownloadJson(activity, calls, name, url);
        downloader.mJsonDownloader.get();
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void theIndexComesThroughTheStandInAndJoinsEachPathToTheBase() throws Exception {
        // The second category, "Bare", has no icon and no url.
        write(tmp.getRoot(), "stickers.sticker-provider.example/v1/index.json",
                "{\"base\":\"https://stickers.sticker-provider.example/s/\",\"categories\":["
                        + "{\"name\":\"Love\",\"icon\":\"love/icon.png\",\"url\":\"love/love.json\"},"
                        + "{\"name\":\"Bare\"}]}");

        Calls calls = download("Index", INDEX_URL);

        // Exactly one callback, with no failure reported alongside it.
        assertEquals(List.of("categories"), calls.events);
        assertEquals(2, calls.categories.size());
        CategoryItem love = calls.categories.get(0);
        assertEquals("Love", love.getCategoryName());
        // Each item keeps the base and the relative name apart. Joined, base …/s/ plus
        // love/icon.png gives the full URL.
        assertEquals("https://stickers.sticker-provider.example/s/love/icon.png", love.getBasePath() + love.getIconIamgeName());
        assertEquals("https://stickers.sticker-provider.example/s/love/love.json", love.getBasePath() + love.getJsonFileName());
        // An entry without a url stays in the list, with a null file name.
        assertNull(calls.categories.get(1).getJsonFileName());
        // The request log shows the http URL went through the server.
        assertTrue(server.requests().contains("GET " + INDEX_URL));
    }

    @Test
    public void aCategoryOverHttpsListsBasePlusUrlAndKeepsEntriesWithoutUrl() throws Exception {
        String url = "https://stickers.sticker-provider.example/s/love/love.json";
        write(tmp.getRoot(), "stickers.sticker-provider.example/s/love/love.json",
                "{\"base\":\"https://stickers.sticker-provider.example/s/love/\",\"stickers\":[{\"url\":\"1.png\"},{}]}");

        Calls calls = download("Love", url);

        assertEquals(List.of("stickers Love"), calls.events);
        assertEquals("https://stickers.sticker-provider.example/s/love/1.png", calls.stickers.get(0).getImagePath());
        // The empty entry {} is kept, with a null image path.
        assertNull(calls.stickers.get(1).getImagePath());
        // The https URL also reached the server, so it was served there too.
        assertTrue(server.requests().contains("GET " + url));
    }

    @Test
    public void anIndexOrCategoryWithoutBaseNotJsonOrOfAMegabyteGivesNoCallback() throws Exception {
        // The index lacks base, and love.json is not JSON; both must end with no callback at all,
        // not even a failure.
        write(tmp.getRoot(), "stickers.sticker-provider.example/v1/index.json",
                "{\"categories\":[{\"name\":\"Love\",\"url\":\"love.json\"}]}");
        write(tmp.getRoot(), "stickers.sticker-provider.example/s/love.json", "not json");

        assertEquals(List.of(), download("Index", INDEX_URL).events);
        assertEquals(List.of(), download("Love", "http://stickers.sticker-provider.example/s/love.json").events);
        // Unparsable text gives an empty list instead of an exception.
        assertTrue(StickerDownloader.parseCategoryJsonData("not json").isEmpty());

        String entry = "{\"name\":\"Love\",\"icon\":\"i.png\",\"url\":\"love.json\"},";
        write(tmp.getRoot(), "stickers.sticker-provider.example/v1/index.json",
                "{\"base\":\"http://x/\",\"categories\":[" + entry.repeat(1024 * 1024 / entry.length() + 1) + "{}]}");
        assertEquals(List.of(), download("Index", INDEX_URL).events);
    }

    @Test
    public void aMissingFileOrAServerThatIsDownReportsAFailedDownload() throws Exception {
        // No file was written, so the lookup fails and exactly one "failed" comes back.
        assertEquals(List.of("failed"), download("Index", INDEX_URL).events);

        server.stop();
        // With the server stopped, the connection fails; this is also reported as "failed", not as
        // "network".
        assertEquals(List.of("failed"), download("Index", INDEX_URL).events);
    }
}
