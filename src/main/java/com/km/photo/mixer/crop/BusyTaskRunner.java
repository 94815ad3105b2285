/*
 * Shows an indeterminate, non-cancelable progress dialog, then runs the job on a new thread. The
 * dialog's cleanup is reached two ways: posted to the handler when the job ends, or called
 * directly when the activity reports it was destroyed.
 */
package com.km.photo.mixer.crop;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Runs a job on a worker thread while a progress dialog shows; the dialog closes through the
 * handler when the job ends, or when the activity is destroyed first.
 */
public class BusyTaskRunner {

    private static class BackgroundJob implements Runnable, MonitoredActivity.LifeCycleListener {
        private final MonitoredActivity activity;
        private final ProgressDialog dialog;
        private final Runnable job;
        private final Handler handler;
        /**
         * Unregisters the listener and dismisses the dialog. It runs on the handler's thread after
         * the job, or on the caller's thread when the activity is destroyed.
         */
        private final Runnable cleanup = new Runnable() {
            public void run() {
                activity.removeLifeCycleListener(BackgroundJob.this);
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.job = job;
            this.handler = handler;
            activity.addLifeCycleListener(this);
        }

        public void run() {
            try {
                job.run();
            } finally {
                // The finally posts the cleanup even when the job throws, so the dialog is still
                // dismissed.
                handler.post(cleanup);
            }
        }

        public void onActivityDestroyed(MonitoredActivity activity) {
            cleanup.run();
            // Drops a cleanup that is already queued, because it has just run directly.
            handler.removeCallbacks(cleanup);
        }
    }

    public static void startBackgroundJob(MonitoredActivity activity, String title, String message, Runnable job, Handler handler) {
        // The handler must be on the UI thread, because the cleanup it runs dismisses the dialog.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }
}
