/*
 * Stand-in for the Play Core listener (com.google.android.play.core.tasks.OnCompleteListener),
 * which cannot be had here.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
