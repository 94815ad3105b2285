/*
 * Pairs an image path with a face-detection confidence; confidence defaults to 0 and path to null
 * until set.
 */
package com.km.photo.mixer.autocollageservice;

public class ScoredImage {
    private float confidence;
    private String path;

    public ScoredImage() {
    }

    public float getConfidence() {
        return confidence;
    }

    public String getPath() {
        return path;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
