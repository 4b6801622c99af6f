// Stand-in for Google Play services' MessageEvent: a message handed to onMessageReceived.
package com.google.android.gms.wearable;

public interface MessageEvent {

    String getPath();
}
