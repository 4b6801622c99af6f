/*
 * Stand-in for Firebase Authentication's FacebookAuthProvider (Firebase's client is not served
 * here): makes a Facebook credential. The stand-in has no Facebook accounts, so the token is not
 * kept and such a credential never re-authenticates anyone.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(AuthCredential.FACEBOOK, null, null);
    }
}
