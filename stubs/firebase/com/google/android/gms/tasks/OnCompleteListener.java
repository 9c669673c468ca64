/*
 * Stand-in for the Google Play services listener of a completed Task (see Task).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
