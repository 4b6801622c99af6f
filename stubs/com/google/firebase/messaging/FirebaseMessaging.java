/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (push delivery needs Google's servers
 * and Play services, so this is a plain stand-in): topic subscriptions are only recorded.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        synchronized (subscribedTopics) {
            subscribedTopics.add(topic);
        }
    }

    /** For the host/tests: the topics subscribed to, in first-subscribed order. */
    public static Set<String> getSubscribedTopics() {
        synchronized (subscribedTopics) {
            return new LinkedHashSet<>(subscribedTopics);
        }
    }

    /** For the host/tests: forgets every subscription. */
    public static void reset() {
        synchronized (subscribedTopics) {
            subscribedTopics.clear();
        }
    }
}
