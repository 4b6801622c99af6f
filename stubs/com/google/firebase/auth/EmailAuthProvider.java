/*
 * Stand-in for Firebase Authentication's EmailAuthProvider (Firebase's client is not served
 * here): makes an e-mail/password credential for the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

public class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(AuthCredential.PASSWORD, email, password);
    }
}
