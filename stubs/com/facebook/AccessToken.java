// Stand-in for the Facebook SDK's AccessToken: no Facebook sign-in exists here, so there is never a
// current access token.
package com.facebook;

public final class AccessToken {

    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
