// Stand-in for Google Play services' wearable Node: a device on the wearable link.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
