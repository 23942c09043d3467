/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging).
 * Not the real library and no server: subscribeToTopic records the topic in this object's set of
 * subscribed topics and returns a task that has already succeeded.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    /**
     * Needs no default FirebaseApp here; Firebase's getInstance throws before one is initialized.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }
}
