/*
 * Stand-in for the Play in-app review info (com.google.android.play.core.review.ReviewInfo), which
 * cannot be had here. The stand-in ReviewManager never hands one out.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
