// Stand-in for the Google Maps Marker: a marker the map keeps; getPosition and getTitle are the tests'
// read access.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
