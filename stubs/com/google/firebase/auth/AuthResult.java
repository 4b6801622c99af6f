/*
 * Stand-in for Firebase Authentication's AuthResult (Firebase's client is not served here):
 * the result of a sign-up or sign-in with the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
