/*
 * Stand-in for the Google Play services Task that the Firebase Cloud Messaging stand-in returns:
 * a task that is already complete, successful unless it holds an exception.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The task is complete already, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Runs the listener synchronously, whereas Play services posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
