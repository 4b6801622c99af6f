/*
 * Stand-in for Firebase Realtime Database's DatabaseError (Firebase's client is not served here).
 * The in-memory tree has no access rules and no network, so nothing in the stand-in fails and no
 * error is ever handed out; the class exists for the callbacks that take one.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
