// Stand-in for QuickBlox's QBProvider: names of social sign-in providers.
package com.quickblox.auth.model;

public class QBProvider {

    public static final String FACEBOOK = "facebook";

    private QBProvider() {
    }
}
