/*
 * Stand-in for Firebase Cloud Messaging, with only the members that the app calls. The real service
 * needs Google's push servers and the app's Firebase project configuration, and neither is here, so
 * a topic subscription completes at once, unsuccessful.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Needs no FirebaseApp, while the real getInstance throws when none is initialized.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(new Exception("No push service here: not subscribed to " + topic));
    }
}
