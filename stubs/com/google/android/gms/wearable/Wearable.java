// Stand-in for Google Play services' Wearable: a watch is a device that can't be had here, and the
// phone part and the Wear part live in this one app, so the link is local: what one side sends reaches
// this app's own WearableListenerService subclasses.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();

    public static final NodeApi NodeApi = new NodeApi();

    public static final MessageApi MessageApi = new MessageApi();

    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
