/*
 * Fetches frame packs as zip archives into the app's external cache, unpacks them and lists the
 * unpacked frame images for each category. Each category's download method first checks for
 * already-unpacked frames; if some exist, it calls the listener at once with the shared
 * photoframes folder path. Otherwise it starts a ZipFileDownloader AsyncTask. That task downloads
 * on a background thread, unzips into the zip's parent folder, and then reports success, a network
 * problem or a failure through DownloadListener on the UI thread. All categories share one
 * photoframes folder, and each zip has its own file name there.
 */
package com.km.photo.mixer.downloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Has no instance fields; each method derives its paths again from the Context it is given.
 */
public class FrameDownloader {
    /**
     * Each URL is passed as the single execute argument to ZipFileDownloader and read back there
     * as params[0].
     */
    public static final String URL_WATERFALL_FRAME = "http://backgrounds.frames.example/allcollages/WaterfallFrames.zip";
    public static final String URL_NATURE_FRAME = "http://backgrounds.frames.example/allcollages/NatureFrames.zip";
    public static final String URL_FOREST_FRAME = "http://backgrounds.frames.example/allcollages/ForestFrames.zip";
    public static final String URL_WILD_ANIMAL_FRAME = "http://backgrounds.frames.example/allcollages/WildLifeFrames.zip";
    public static final String URL_BEACHES_FRAME = "http://backgrounds.frames.example/allcollages/BeachFrames.zip";

    /**
     * On a cache hit the listener is called synchronously on the caller's thread with the same
     * folder path that the task returns after a fresh download, so callers get one result shape
     * either way.
     */
    public void downloadWaterfallFrame(Context mContext, DownloadListener downloadListener, boolean showProgressDialog) {
        File[] fileList = getWaterFallFrames(mContext);
        if (fileList != null && fileList.length > 0){
            downloadListener.onFileDownloaded(getWaterFallFrameOutputZipFile(mContext).getParentFile().getPath() );
        }else {
            ZipFileDownloader downloader = new ZipFileDownloader(mContext, downloadListener, showProgressDialog, getWaterFallFrameOutputZipFile(mContext));
            downloader.execute(URL_WATERFALL_FRAME);
        }
    }

    /**
     * Looks in photoframes/WaterfallFrames/Frames and returns null rather than an empty array when
     * the folder is missing, unreadable (listFiles gives null) or empty, so callers need to test
     * only for null; array order is whatever listFiles yields, which is not guaranteed to be
     * sorted.
     */
    public File[] getWaterFallFrames(Context mContext) {
        File outputParent = new File(getWaterFallFrameOutputZipFile(mContext).getParentFile().getPath()
                + File.separatorChar + "WaterfallFrames");
        File dir = new File(outputParent, "Frames");
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                return fileList;
            }
        }
        return null;
    }

    /**
     * Builds <external cache>/photoframes/Waterfall.zip and creates the photoframes folder as a
     * side effect of every lookup; getExternalCacheDir returns null when external storage is
     * unavailable, and this line then throws NullPointerException.
     */
    private File getWaterFallFrameOutputZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "photoframes", "Waterfall.zip");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }

    /**
     * The index is checked only from above: with 5 frames, index 4 gives the fifth file and index
     * 5 gives null, while a negative index passes the check and the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public File getWaterfallFrameFromIndex(Context mContext, int index) {
        File[] fileList = getWaterFallFrames(mContext);
        return fileList != null && fileList.length > index ? fileList[index] : null;
    }

    /**
     * Returns the "json" entry in the category folder only if it exists, else null; since only
     * existence is tested, it may be a file or a directory.
     */
    public File getWaterFallJSON(Context context) {
        File file = new File(getWaterFallFrameOutputZipFile(context).getParentFile().getPath()
                + File.separatorChar + "WaterFallFrames");
        File json = new File(file, "json");
        if (!json.exists()) {
            json = null;
        }
        return json;
    }

    /**
     * Same check-then-download flow as the waterfall variant, with Nature.zip as the cache file.
     */
    public void downloadNatureFrame(Context mContext, DownloadListener downloadListener, boolean showProgressDialog) {
        File[] fileList = getNatureFrames(mContext);
        if (fileList != null && fileList.length > 0){
            downloadListener.onFileDownloaded(getNatureFrameOutputZipFile(mContext).getParentFile().getPath());
        }else {
            ZipFileDownloader downloader = new ZipFileDownloader(mContext, downloadListener, showProgressDialog, getNatureFrameOutputZipFile(mContext));
            downloader.execute(URL_NATURE_FRAME);
        }
    }

    /**
     * Returns null for a missing, unreadable or empty photoframes/NatureFrames/Frames folder.
     */
    public File[] getNatureFrames(Context mContext) {
        File outputParent = new File(getNatureFrameOutputZipFile(mContext).getParentFile().getPath()
                + File.separatorChar + "NatureFrames");
        File dir = new File(outputParent, "Frames");
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                return fileList;
            }
        }
        return null;
    }

    /**
     * Resolves to the same photoframes folder as the other categories; only the zip name differs.
     */
    private File getNatureFrameOutputZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "photoframes", "Nature.zip");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }

    public File getNatureFrameFromIndex(Context mContext, int index) {
        File[] fileList = getNatureFrames(mContext);
        return fileList != null && fileList.length > index ? fileList[index] : null;
    }

    public File getNatureJSON(Context context) {
        File file = new File(getNatureFrameOutputZipFile(context).getParentFile().getPath()
                + File.separatorChar + "NatureFrames");
        File json = new File(file, "json");
        if (!json.exists()) {
            json = null;
        }
        return json;
    }

    /**
     * Same flow as the other categories, with Forest.zip as the cache file.
     */
    public void downloadForestFrame(Context mContext, DownloadListener downloadListener, boolean showProgressDialog) {
        File[] fileList = getForestFrames(mContext);
        if (fileList != null && fileList.length > 0){
            downloadListener.onFileDownloaded(getForestFrameOutputZipFile(mContext).getParentFile().getPath());
        }else {
            ZipFileDownloader downloader = new ZipFileDownloader(mContext, downloadListener, showProgressDialog, getForestFrameOutputZipFile(mContext));
            downloader.execute(URL_FOREST_FRAME);
        }
    }

    /**
     * Resolves through the nature zip's parent, which is the same shared photoframes folder, so
     * the lookup is photoframes/ForestFrames/Frames.
     */
    public File[] getForestFrames(Context mContext) {
        File outputParent = new File(getNatureFrameOutputZipFile(mContext).getParentFile().getPath()
                + File.separatorChar + "ForestFrames");
        File dir = new File(outputParent, "Frames");
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                return fileList;
            }
        }
        return null;
    }

    private File getForestFrameOutputZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "photoframes", "Forest.zip");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }

    public File getForesFrameFromIndex(Context mContext, int index) {
        File[] fileList = getForestFrames(mContext);
        return fileList != null && fileList.length > index ? fileList[index] : null;
    }

    public File getForestJSON(Context context) {
        File file = new File(getForestFrameOutputZipFile(context).getParentFile().getPath()
                + File.separatorChar + "ForestFrames");
        File json = new File(file, "json");
        if (!json.exists()) {
            json = null;
        }
        return json;
    }

    /**
     * Same flow as the other categories, with WildAnimal.zip as the cache file.
     */
    public void downloadWildAnimalFrame(Context mContext, DownloadListener downloadListener, boolean showProgressDialog) {
        File[] fileList = getWildAnimalFrames(mContext);
        if (fileList != null && fileList.length > 0){
            downloadListener.onFileDownloaded(getWildAnimalFrameOutputZipFile(mContext).getParentFile().getPath());
        }else {
            ZipFileDownloader downloader = new ZipFileDownloader(mContext, downloadListener, showProgressDialog, getWildAnimalFrameOutputZipFile(mContext));
            downloader.execute(URL_WILD_ANIMAL_FRAME);
        }
    }

    public File[] getWildAnimalFrames(Context mContext) {
        File outputParent = new File(getWildAnimalFrameOutputZipFile(mContext).getParentFile().getPath()
                + File.separatorChar + "WildLifeFrames");
        File dir = new File(outputParent, "Frames");
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                return fileList;
            }
        }
        return null;
    }

    private File getWildAnimalFrameOutputZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "photoframes", "WildAnimal.zip");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }

    public File getWildAnimalFrameFromIndex(Context mContext, int index) {
        File[] fileList = getWildAnimalFrames(mContext);
        return fileList != null && fileList.length > index ? fileList[index] : null;
    }

    public File getWildAnimalJSON(Context context) {
        File file = new File(getWildAnimalFrameOutputZipFile(context).getParentFile().getPath()
                + File.separatorChar + "WildLifeFrames");
        File json = new File(file, "json");
        if (!json.exists()) {
            json = null;
        }
        return json;
    }

    public void downloadBeachFrame(Context mContext, DownloadListener downloadListener, boolean showProgressDialog) {
        File[] fileList = getBeachFrames(mContext);
        if (fileList != null && fileList.length > 0){
            downloadListener.onFileDownloaded(getBeachFrameOutputZipFile(mContext).getParentFile().getPath());
        }else {
            ZipFileDownloader downloader = new ZipFileDownloader(mContext, downloadListener, showProgressDialog, getBeachFrameOutputZipFile(mContext));
            downloader.execute(URL_BEACHES_FRAME);
        }
    }

    /**
     * Resolves through the wild-animal zip's parent, the shared photoframes folder, and lists
     * photoframes/BeachFrames/frames.
     */
    public File[] getBeachFrames(Context mContext) {
        File outputParent = new File(getWildAnimalFrameOutputZipFile(mContext).getParentFile().getPath()
                + File.separatorChar + "BeachFrames");
        File dir = new File(outputParent, "frames");
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null && fileList.length > 0) {
                return fileList;
            }
        }
        return null;
    }

    private File getBeachFrameOutputZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar
                + "photoframes", "Beach.zip");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return file;
    }

    public File getBeachFrameFromIndex(Context mContext, int index) {
        File[] fileList = getBeachFrames(mContext);
        return fileList != null && fileList.length > index ? fileList[index] : null;
    }

    public File getBeachJSON(Context context) {
        File file = new File(getBeachFrameOutputZipFile(context).getParentFile().getPath()
                + File.separatorChar + "BeachFrames");
        File json = new File(file, "json");
        if (!json.exists()) {
            json = null;
        }
        return json;
    }

    /**
     * Single-use AsyncTask: params[0] is the URL, progress values are percentages, and the String
     * result is the photoframes folder path, or null on any failure. As a non-static inner class
     * it also keeps the enclosing FrameDownloader and the Context alive until it finishes.
     */
    private class ZipFileDownloader extends AsyncTask<String, Integer, String> {
        private File fileOutput;
        private Context mContext;
        private DownloadListener downloadListener;
        private ProgressDialog dialog;
        private boolean isDialogShown = false;
        /**
         * These flags are set on the background thread and read in onPostExecute to pick the
         * listener callback when the result is null; AsyncTask makes doInBackground's writes
         * visible there.
         */
        private boolean networkProblem = false;
        private boolean downloadFailed = false;

        /**
         * The dialog is built here, not in onPreExecute, so this constructor must run where UI
         * objects may be created, and the Context must be able to host a dialog.
         */
        public ZipFileDownloader(Context context, DownloadListener listener, boolean isShowDialog, File outputFile) {
            this.fileOutput = outputFile;
            this.mContext = context;
            this.downloadListener = listener;
            this.isDialogShown = isShowDialog;
            if (isDialogShown) {
                dialog = new ProgressDialog(this.mContext);
                dialog.setMessage("Downloading...");
                // Because it cannot be cancelled, the dialog closes only in onPostExecute, after
                // the download and extraction both finish.
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgress(0);
            }
        }

        @Override
        protected void onPreExecute() {
            if (isDialogShown && dialog != null)
                dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // With no connected active network nothing is fetched, and networkProblem makes
            // onPostExecute call onNetworkProblem.
            if (isNetworkAvailable()) {
                int count;
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL url = new URL(params[0]);
                    // This connection is used only to read the Content-Length header; the bytes
                    // come through a second stream opened by url.openStream().
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // used to report a 0-100% progress
                    int lenghtOfFile = conection.getContentLength();

                    // download the file
                    input = new BufferedInputStream(url.openStream(), 8192);
                    // Overwrites any earlier zip left at this path.
                    output = new FileOutputStream(fileOutput);

                    byte data[] = new byte[1024];

                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        if (lenghtOfFile > 0) {
                            // The multiplication happens in long before dividing, so there is no
                            // int overflow. For example, 512000 of 2048000 bytes gives
                            // 512000*100/2048000 = 25. When the server sends no length (-1), no
                            // progress is published and the bar stays at 0.
                            publishProgress((int) (total * 100 / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // Extraction runs on the background thread once the download finishes; any
                    // extraction error comes back as a RuntimeException, which the catch below
                    // treats as a failed download.
                    unZip(fileOutput, fileOutput.getParentFile());
                    // Returns the shared photoframes folder, not the category subfolder, matching
                    // what the download methods pass on a cache hit.
                    return fileOutput.getParentFile().getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(output);
                    closeQuietly(input);
                    if (fileOutput != null) {
                        fileOutput.delete();
                    }
                    downloadFailed = true;
                }
            } else {
                networkProblem = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog exists only when requested, but the listener receives every percentage
            // either way.
            if (dialog != null && dialog.isShowing()) {
                dialog.setProgress(values[0]);
            }
            if (downloadListener != null) {
                downloadListener.onDownloadProgressUpdate(values[0]);
            }
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the callbacks run, so listener code runs with it
            // gone; only one callback fires, checked in the order success, network problem,
            // failure.
            if (isDialogShown && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.e("test", " onpost execute onFileDownloaded " + result);
            if (result != null) {
                downloadListener.onFileDownloaded(result);
            } else if (networkProblem) {
                downloadListener.onNetworkProblem();
            } else if (downloadFailed) {
                downloadListener.onDownloadFailed();
            }
            super.onPostExecute(result);
        }

        private boolean isNetworkAvailable() {
            // getActiveNetworkInfo returns null when there is no default network, and that counts
            // as unavailable.
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Used on error paths so that a failure while closing does not replace the original
         * exception.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Extracts every entry into targetDirectory, keeping the archive's folder layout. Files
         * are tracked as they are written, so on any error they are deleted and the error is
         * rethrown as a RuntimeException; folders that were created are left in place.
         */
        private void unZip(File zipFile, File targetDirectory) {
            ZipInputStream zin = null;
            FileOutputStream fos = null;
            List<File> written = new ArrayList<File>();
            try {
                zin = new ZipInputStream(new FileInputStream(zipFile));
                ZipEntry ze;
                // workingDir builds destination paths from entry names as given, while
                // canonicalDir (with '..' and links resolved, plus a trailing separator) is the
                // prefix that each destination's canonical path must start with; the separator
                // stops a sibling such as photoframes2 from matching.
                String workingDir = targetDirectory.getPath()+File.separatorChar;
                String canonicalDir = targetDirectory.getCanonicalPath() + File.separator;
                byte[] buffer = new byte[4096];
                while ((ze = zin.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        File destDir = new File(workingDir, ze.getName());
                        // skip entries that would land outside the target directory
                        if (!destDir.getCanonicalPath().startsWith(canonicalDir)) {
                            // An entry that fails the prefix check is skipped silently, and
                            // extraction goes on with the next entry.
                            continue;
                        }
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        Log.e("zip entry dir", ze.getName() + "");
                    } else {
                        File fmd = new File(workingDir + ze.getName());
                        // skip entries that would land outside the target directory
                        if (!fmd.getCanonicalPath().startsWith(canonicalDir)) {
                            continue;
                        }
                        // Creates the parent folders for file entries that arrive before, or
                        // without, a directory entry of their own.
                        if (fmd != null && !fmd.getParentFile().exists()) {
                            fmd.getParentFile().mkdirs();
                        }
                        // The file is recorded before it is opened, so even a file that fails
                        // partway through writing is deleted on error.
                        written.add(fmd);
                        fos = new FileOutputStream(fmd);
                        int bytesRead;
                        // zin.read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one entry.
                        while ((bytesRead = zin.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        Log.e("zip entry file", ze.getName() + "");
                        // Each entry's stream is closed before the next entry is opened; on error
                        // the catch closes the last one still open.
                        fos.close();
                    }
                }
                zin.close();
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fos);
                closeQuietly(zin);
                for (File f : written) {
                    f.delete();
                }
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * onFileDownloaded receives the photoframes folder path, either directly from a download
     * method on a cache hit or from onPostExecute on the UI thread.
     */
    public interface DownloadListener {
        void onFileDownloaded(String frameFolderPath);

        void onNetworkProblem();

        void onDownloadFailed();

        /**
         * Receives 0 to 100, and only when the server reports a content length.
         */
        void onDownloadProgressUpdate(int progress);
    }
}
