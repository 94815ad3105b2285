/*
 * Stand-in for the Play in-app review manager (com.google.android.play.core.review.ReviewManager),
 * which cannot be had here. There is no Play Store to show a review, so a review request fails
 * and no review is shown.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forException(new IllegalStateException("No Play Store to ask for a review"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
