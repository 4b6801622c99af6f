/*
 * Stand-in for Firebase's FirebaseInstanceId (push delivery needs Google's servers and Play
 * services, so this is a plain stand-in): the token is made on first request and kept for the
 * life of the process, which stands for the install.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return token;
        }
    }

    /** For the host/tests: forgets the token, so the next getToken makes a new one. */
    public static void reset() {
        synchronized (FirebaseInstanceId.class) {
            token = null;
        }
    }
}
