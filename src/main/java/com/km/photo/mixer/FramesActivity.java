/*
 * Shows the frame pack names from a string array and, on a tap, starts that pack's download
 * through one shared FrameDownloader with a callback that remembers the tapped position. When the
 * download completes, openPack uses the same position to fetch the pack's frame files and layout
 * JSON, parses the JSON into a static field, and starts the next screen with the frame paths and a
 * category number. A failed download, no network, or missing files each end in a long toast.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.km.photo.mixer.freecollage.bean.CollageStorage;
import com.km.photo.mixer.framedownload.FrameDownloader;
import com.km.photo.mixer.loader.FrameJsonParser;
import com.km.photo.mixer.loader.TextFileReader;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the five frame packs. The chosen pack is downloaded (once) with FrameDownloader, its JSON
 * is read into CollageStorage.layouts and its frames open in FrameSelectionScreen. The list order
 * is the frame category order 101 to 105 that FrameSelectionScreen and FlickrActivity use.
 */
public class FramesActivity extends Activity {

    /**
     * One downloader serves every row, so the download in loadPack and the file lookup in openPack
     * for a position go through the same object.
     */
    private final FrameDownloader frameDownloader = new FrameDownloader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        ListView packList = findViewById(R.id.listViewFramePacks);
        packList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.frame_packs)));
        packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadPack(position);
            }
        });
    }

    /**
     * The position picks the pack in the same switch order as openPack, and every position above 3
     * falls to the last pack, so both switches must match the order of the frame_packs array.
     */
    private void loadPack(final int position) {
        // Progress is ignored, so nothing shows while a pack downloads. The path passed to
        // onComplete is unused, because openPack looks the files up again by position.
        FrameDownloader.DownloadCallback callback = new FrameDownloader.DownloadCallback() {
            @Override
            public void onComplete(String path) {
                openPack(position);
            }

            @Override
            public void onError() {
                showMessage(R.string.unable_to_download_frames);
            }

            @Override
            public void onNoNetwork() {
                showMessage(R.string.check_internet_connections);
            }

            @Override
            public void onProgress(int progress) {
            }
        };
        switch (position) {
            case 0:
                frameDownloader.loadWaterfallFrames(this, callback, true);
                break;
            case 1:
                frameDownloader.loadForestFrames(this, callback, true);
                break;
            case 2:
                frameDownloader.loadParisFrames(this, callback, true);
                break;
            case 3:
                frameDownloader.loadNatureFrames(this, callback, true);
                break;
            default:
                frameDownloader.loadWildAnimalFrames(this, callback, true);
                break;
        }
    }

    private void showMessage(final int message) {
        // FrameDownloader reports errors from its background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FramesActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This runs from onComplete, after loadPack has started the same position's download.
     */
    private void openPack(int position) {
        File[] frames;
        File json;
        switch (position) {
            case 0:
                frames = frameDownloader.getWaterfallFrames(this);
                json = frameDownloader.getWaterfallJson(this);
                break;
            case 1:
                frames = frameDownloader.getForestFrames(this);
                json = frameDownloader.getForestJson(this);
                break;
            case 2:
                frames = frameDownloader.getParisFrames(this);
                json = frameDownloader.getParisJson(this);
                break;
            case 3:
                frames = frameDownloader.getNatureFrames(this);
                json = frameDownloader.getNatureJson(this);
                break;
            default:
                frames = frameDownloader.getWildAnimalFrames(this);
                json = frameDownloader.getWildAnimalJson(this);
                break;
        }
        // A null from either getter is reported as a failed download, and nothing is parsed or
        // opened.
        if (frames == null || json == null) {
            showMessage(R.string.unable_to_download_frames);
            return;
        }
        // An unreadable file gives null text, which is passed on as an empty string so the parser
        // gets no null.
        String jsonText = TextFileReader.readFile(this, json.getPath());
        CollageStorage.layouts = FrameJsonParser.parseFrames(jsonText == null ? "" : jsonText);
        ArrayList<String> filePathList = new ArrayList<>();
        for (File frame : frames) {
            filePathList.add(frame.getPath());
        }
        Intent intent = new Intent(this, FrameSelectionScreen.class);
        intent.putStringArrayListExtra("filePathList", filePathList);
        // The category follows the list row: position 0 gives 101 and position 4 gives 105.
        intent.putExtra("frame_category", 101 + position);
        startActivity(intent);
    }

    /**
     * The public signature with one View parameter is the form a layout's onClick attribute calls.
     */
    public void onBackClick(View view) {
        finish();
    }
}
