package com.km.photo.mixer.layers;

import android.app.Activity;
import android.os.AsyncTask;

import com.km.photo.mixer.freecollage.bean.CollageLayout;
import com.km.photo.mixer.freecollage.bean.CollageStorage;
import com.km.photo.mixer.loader.FrameJsonParser;
import com.km.photo.mixer.loader.TextFileReader;

import java.io.File;
import java.util.List;

/**
 * Loads the frame layouts of the downloaded frame pack into CollageStorage.layouts, which the
 * frame screens read. Paths are relative to the app's external cache folder, where
 * FrameDownloader unpacks the packs.
 */
public class ResourceLoadTask extends AsyncTask<String, Void, LoadResult> {

    /** The JSON of the first frame pack (Beach), as FrameDownloader unpacks it. */
    public static final String INPUT_PATH = "photoframes" + File.separator + "BeachFrames" + File.separator + "json";

    public interface OnLoadListener {
        void onLoaded(LoadResult loadResult);
    }

    private final Activity activity;
    private final OnLoadListener listener;

    public ResourceLoadTask(Activity activity, OnLoadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected LoadResult doInBackground(String... paths) {
        File base = activity.getExternalCacheDir();
        for (String path : paths) {
            File file = new File(base, path);
            if (!file.exists()) {
                continue;
            }
            String json = TextFileReader.readFile(activity, file.getPath());
            if (json != null) {
                List<CollageLayout> layouts = FrameJsonParser.parseFrames(json);
                if (!layouts.isEmpty()) {
                    CollageStorage.layouts = layouts;
                }
            }
        }
        return new LoadResult(CollageStorage.layouts.size());
    }

    @Override
    protected void onPostExecute(LoadResult loadResult) {
        if (listener != null) {
            listener.onLoaded(loadResult);
        }
    }
}
