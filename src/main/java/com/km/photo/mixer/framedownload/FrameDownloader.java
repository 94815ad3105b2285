/*
 * Fetches five themed sets of photo frames as zip archives over HTTPS and unpacks them into one
 * shared photoframes folder in the app's external cache. Each public load method first asks its
 * matching frames getter for the extracted folder. If that folder lists any files, onComplete gets
 * the photoframes path at once. Otherwise a DownloadTask streams the archive to disk on a worker
 * thread, extracts it beside itself and reports through DownloadCallback. The json getters return
 * the extracted json path only once it exists on disk.
 */
package com.km.photo.mixer.framedownload;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.km.photo.mixer.R;

import app.network.https.hostname.verification.CustomHostnameVerifier;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class FrameDownloader {
    /**
     * Builds <external cache>/photoframes/Beach.zip and creates the photoframes folder if it is
     * missing, so a later FileOutputStream on this path can open. The file itself is not created
     * here. External storage must be available, because getExternalCacheDir returns null otherwise
     * and this line throws. The four archive getters below differ only in the file name, so every
     * archive and every extracted set shares one parent folder.
     */
    private File getParisArchive(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "photoframes", "Beach.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private File getForestArchive(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "photoframes", "Forest.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private File getNatureArchive(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "photoframes", "Nature.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private File getWaterfallArchive(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "photoframes", "Waterfall.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private File getWildAnimalArchive(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "photoframes", "WildAnimal.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * A non-empty BeachFrames/frames listing counts as already installed. In that case onComplete
     * runs synchronously on the caller's thread, with the photoframes folder path rather than the
     * frames folder. Otherwise a download starts, and since AsyncTask.execute and the dialog built
     * in the DownloadTask constructor need the UI thread, this method must be called there. The
     * other four load methods follow the same pattern with their own folder and URL.
     */
    public void loadParisFrames(Context context, DownloadCallback downloadCallback, boolean showProgress) {
        File[] parisFrames = getParisFrames(context);
        if (parisFrames != null && parisFrames.length > 0) {
            downloadCallback.onComplete(getParisArchive(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, downloadCallback, showProgress, getParisArchive(context)).execute("https://cdn.photoframes.example/allcollages/BeachFrames.zip");
        }
    }

    public void loadForestFrames(Context context, DownloadCallback downloadCallback, boolean showProgress) {
        File[] forestFrames = getForestFrames(context);
        if (forestFrames != null && forestFrames.length > 0) {
            downloadCallback.onComplete(getForestArchive(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, downloadCallback, showProgress, getForestArchive(context)).execute("https://cdn.photoframes.example/allcollages/ForestFrames.zip");
        }
    }

    public void loadNatureFrames(Context context, DownloadCallback downloadCallback, boolean showProgress) {
        File[] natureFrames = getNatureFrames(context);
        if (natureFrames != null && natureFrames.length > 0) {
            downloadCallback.onComplete(getNatureArchive(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, downloadCallback, showProgress, getNatureArchive(context)).execute("https://cdn.photoframes.example/allcollages/NatureFrames.zip");
        }
    }

    public void loadWaterfallFrames(Context context, DownloadCallback downloadCallback, boolean showProgress) {
        File[] waterfallFrames = getWaterfallFrames(context);
        if (waterfallFrames != null && waterfallFrames.length > 0) {
            downloadCallback.onComplete(getWaterfallArchive(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, downloadCallback, showProgress, getWaterfallArchive(context)).execute("https://cdn.photoframes.example/allcollages/WaterfallFrames.zip");
        }
    }

    public void loadWildAnimalFrames(Context context, DownloadCallback downloadCallback, boolean showProgress) {
        File[] wildAnimalFrames = getWildAnimalFrames(context);
        if (wildAnimalFrames != null && wildAnimalFrames.length > 0) {
            downloadCallback.onComplete(getWildAnimalArchive(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, downloadCallback, showProgress, getWildAnimalArchive(context)).execute("https://cdn.photoframes.example/allcollages/WildLifeFrames.zip");
        }
    }

    // Downloads a frame archive into the cache folder and unpacks it next to the archive
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private DownloadCallback onFileDownloaded;
        /**
         * Null when showProgress is false; every use below checks for null before touching it.
         */
        private ProgressDialog progressDialog;
        /**
         * Where the archive is written; its parent folder is both the extraction target and the
         * path returned on success.
         */
        private File targetFile;
        private boolean showProgress = false;

        /**
         * The dialog is built here, on the caller's thread, so the task must be created on the UI
         * thread with a context that can show a dialog. The horizontal bar is filled from
         * onProgressUpdate. It is not cancelable, so it stays up until onPostExecute.
         */
        public DownloadTask(Context context, DownloadCallback downloadCallback, boolean showProgress, File file) {
            this.targetFile = file;
            this.context = context;
            this.onFileDownloaded = downloadCallback;
            this.showProgress = showProgress;
            if (showProgress) {
                this.progressDialog = new ProgressDialog(this.context);
                this.progressDialog.setMessage(this.context.getString(R.string.downloading));
                this.progressDialog.setCancelable(false);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setProgress(0);
            }
        }

        private boolean isNetworkAvailable() {
            // With no active network the info is null and this returns false.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Compares canonical paths, which resolve .. segments and symbolic links, and appends a
         * separator so that a sibling such as /cache/photoframesX does not pass as inside
         * /cache/photoframes. The directory itself fails the test, because its canonical path
         * lacks the trailing separator.
         */
        private boolean isInside(File file, File dir) throws IOException {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        }

        /**
         * Entries are written in stream order, and entries that resolve outside outputDir are
         * skipped. Any exception stops extraction, deletes the entries already written and is
         * passed on, so the download counts as failed.
         */
        private void unzip(File zipFile, File outputDir) {
            List<File> written = new ArrayList<File>();
            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
                // Entries are resolved against the plain output path and isInside then checks the
                // canonical result, so an entry named ../x lands outside the folder and is
                // skipped.
                String basePath = outputDir.getPath() + File.separatorChar;
                byte[] buffer = new byte[4096];
                while (true) {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry != null) {
                        if (nextEntry.isDirectory()) {
                            // A directory entry that resolves outside the folder is not created,
                            // but it is still logged and extraction moves on.
                            File dir = new File(basePath, nextEntry.getName());
                            if (isInside(dir, outputDir) && !dir.exists()) {
                                dir.mkdirs();
                            }
                            Log.e("zip entry dir", "" + nextEntry.getName());
                        } else {
                            File outFile = new File(basePath + nextEntry.getName());
                            if (!isInside(outFile, outputDir)) {
                                continue;
                            }
                            // Parent folders are created on demand because an archive may list a
                            // file before, or without, its directory entry.
                            if (!outFile.getParentFile().exists()) {
                                outFile.getParentFile().mkdirs();
                            }
                            // Recorded before any byte is written, so a half-written file is also
                            // removed if a later read fails.
                            written.add(outFile);
                            try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                            while (true) {
                                // On a ZipInputStream, read returns -1 at the end of the current
                                // entry, not the whole archive, so this loop copies one entry and
                                // getNextEntry then moves on.
                                int read = zipInputStream.read(buffer);
                                if (read != -1) {
                                    fileOutputStream.write(buffer, 0, read);
                                } else {
                                    Log.e("zip entry file", "" + nextEntry.getName());
                                    fileOutputStream.close();
                                    break;
                                }
                            }
                            }
                        }
                    } else {
                        zipInputStream.close();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only files written in this run are removed; created folders and the archive
                // stay. The rethrow reaches the catch in doInBackground, which deletes the archive
                // and calls onError.
                for (File file : written) {
                    file.delete();
                }
                throw new RuntimeException(e);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                if (isNetworkAvailable()) {
                    try {
                        URL url = new URL(urls[0]);
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        httpsURLConnection.setRequestMethod("GET");
                        // Both timeouts are 95 seconds, given in milliseconds.
                        httpsURLConnection.setReadTimeout(95000);
                        httpsURLConnection.setConnectTimeout(95000);
                        httpsURLConnection.setDoInput(true);
                        httpsURLConnection.setRequestProperty("Accept", "application/json");
                        httpsURLConnection.setRequestProperty("X-Environment", "android");
                        httpsURLConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                        httpsURLConnection.setHostnameVerifier(new CustomHostnameVerifier());
                        httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                        httpsURLConnection.connect();
                        // This is -1 when the server sends no length; progress is then never
                        // published and the bar stays at 0.
                        int contentLength = httpsURLConnection.getContentLength();
                        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(httpsURLConnection.getInputStream(), 8192);
                             FileOutputStream fileOutputStream = new FileOutputStream(this.targetFile)) {
                        // total is a long so 100 * total cannot overflow before the division. For
                        // a 2,000,000-byte archive, after 500,000 bytes the published value is 100
                        // * 500000 / 2000000 = 25.
                        long total = 0;
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = bufferedInputStream.read(buffer);
                            if (read == -1) {
                                // The output is flushed and closed before unzip so the extractor
                                // sees the complete archive. The later close by try-with-resources
                                // has no further effect on streams already closed.
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                bufferedInputStream.close();
                                unzip(this.targetFile, this.targetFile.getParentFile());
                                // After a successful unzip the archive stays on disk beside the
                                // extracted files.
                                return this.targetFile.getParentFile().getPath();
                            }
                            total += read;
                            if (contentLength > 0) {
                                publishProgress((int) ((100 * total) / contentLength));
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        } finally {
                            // Runs on every exit from the stream block, including the success
                            // return and the RuntimeException thrown by unzip.
                            httpsURLConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed or partial archive is deleted. The load methods check the
                        // extracted frames folder, not the archive, so a later call downloads
                        // again.
                        File file = this.targetFile;
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        this.onFileDownloaded.onError();
                        return null;
                    }
                } else {
                    // No request is made. The null result then skips onComplete in onPostExecute.
                    this.onFileDownloaded.onNoNetwork();
                    return null;
                }
            } catch (Exception ignored) {
            }
            // Reached only when the network check or one of the error callbacks itself throws. The
            // exception is dropped and nothing further is reported.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed whether the task succeeded or failed. onComplete runs only
            // for a non-null path, because failures were already reported from doInBackground.
            if (this.showProgress && this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Log.e("test", " onpost execute onFileDownloaded " + result);
            if (result != null) {
                this.onFileDownloaded.onComplete(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The dialog and the callback both receive the same percentage published by
            // doInBackground, here on the UI thread.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.setProgress(values[0]);
            }
            if (this.onFileDownloaded != null) {
                this.onFileDownloaded.onProgress(values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Shown here on the UI thread before doInBackground starts.
            if (this.showProgress && this.progressDialog != null) {
                this.progressDialog.show();
            }
            super.onPreExecute();
        }
    }

    /**
     * onComplete and onProgress arrive on the UI thread, and onComplete also fires synchronously
     * from the load methods when frames already exist. onError and onNoNetwork are called directly
     * from the worker thread of DownloadTask.
     */
    public interface DownloadCallback {
        void onComplete(String path);

        void onError();

        void onNoNetwork();

        void onProgress(int progress);
    }

    /**
     * Returns the files in photoframes/BeachFrames/frames, or null if that folder is missing,
     * unreadable (listFiles gives null) or empty, so callers need only a null check. The
     * WildAnimal archive's parent it starts from is the same shared photoframes folder.
     */
    public File[] getParisFrames(Context context) {
        File file = new File(getWildAnimalArchive(context).getParentFile().getPath() + File.separatorChar + "BeachFrames", "frames");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                return listFiles;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the json path only if something exists there; exists does not tell a file from a
     * folder.
     */
    public File getParisJson(Context context) {
        File file = new File(getParisArchive(context).getParentFile().getPath() + File.separatorChar + "BeachFrames", "json");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Same contract as getParisFrames, for ForestFrames/Frames; the Nature archive's parent is the
     * shared photoframes folder.
     */
    public File[] getForestFrames(Context context) {
        File file = new File(getNatureArchive(context).getParentFile().getPath() + File.separatorChar + "ForestFrames", "Frames");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                return listFiles;
            }
            return null;
        }
        return null;
    }

    public File getForestJson(Context context) {
        File file = new File(getForestArchive(context).getParentFile().getPath() + File.separatorChar + "ForestFrames", "json");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public File[] getNatureFrames(Context context) {
        File file = new File(getNatureArchive(context).getParentFile().getPath() + File.separatorChar + "NatureFrames", "Frames");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                return listFiles;
            }
            return null;
        }
        return null;
    }

    public File getNatureJson(Context context) {
        File file = new File(getNatureArchive(context).getParentFile().getPath() + File.separatorChar + "NatureFrames", "json");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public File[] getWaterfallFrames(Context context) {
        File file = new File(getWaterfallArchive(context).getParentFile().getPath() + File.separatorChar + "WaterfallFrames", "Frames");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                return listFiles;
            }
            return null;
        }
        return null;
    }

    public File getWaterfallJson(Context context) {
        File file = new File(getWaterfallArchive(context).getParentFile().getPath() + File.separatorChar + "WaterFallFrames", "json");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public File[] getWildAnimalFrames(Context context) {
        File file = new File(getWildAnimalArchive(context).getParentFile().getPath() + File.separatorChar + "WildLifeFrames", "Frames");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                return listFiles;
            }
            return null;
        }
        return null;
    }

    public File getWildAnimalJson(Context context) {
        File file = new File(getWildAnimalArchive(context).getParentFile().getPath() + File.separatorChar + "WildLifeFrames", "json");
        if (file.exists()) {
            return file;
        }
        return null;
    }
}
