/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (push delivery needs Google's servers and
 * Play services, so this is a plain stand-in): a push message built by the
 * FirebaseMessagingService stand-in from the extras of its start intent.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    /** The extra "from" is the sender; every other extra is a data entry. */
    @SuppressWarnings("deprecation")
    RemoteMessage(Bundle extras) {
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (key.equals("from")) {
                    sender = value == null ? null : String.valueOf(value);
                } else if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        from = sender;
    }

    public String getFrom() {
        return from;
    }

    /** The message's data entries; empty, never null, for a message without data. */
    public Map<String, String> getData() {
        return data;
    }
}
