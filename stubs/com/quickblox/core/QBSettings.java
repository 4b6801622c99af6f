// Stand-in for QuickBlox's QBSettings: QuickBlox is a push and user server that can't be had here; the
// in-memory stand-in needs no application keys, so the settings are taken and not used.
package com.quickblox.core;

import android.content.Context;

public class QBSettings {

    private static final QBSettings INSTANCE = new QBSettings();

    private QBSettings() {
    }

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String applicationId, String authorizationKey, String authorizationSecret) {
    }

    public void setAccountKey(String accountKey) {
    }
}
