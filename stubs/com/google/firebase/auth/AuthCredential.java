/*
 * Stand-in for Firebase Authentication's AuthCredential (Firebase's client is not served here):
 * what EmailAuthProvider or FacebookAuthProvider hand out for FirebaseUser.reauthenticate.
 */
package com.google.firebase.auth;

public class AuthCredential {

    static final String PASSWORD = "password";
    static final String FACEBOOK = "facebook.com";

    final String provider;
    final String email;
    final String password;

    AuthCredential(String provider, String email, String password) {
        this.provider = provider;
        this.email = email;
        this.password = password;
    }
}
