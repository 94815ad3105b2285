/*
 * Callback that receives an integer progress value from a running job.
 */
package com.km.photo.mixer.freecollage.bean;

/**
 * 进度监听器
 */
public interface ProgressListener {
    void onProgress(int progress);
}
