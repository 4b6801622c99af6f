// Stand-in for the Google Maps BitmapDescriptor: the image a marker is drawn with (a drawable id here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
