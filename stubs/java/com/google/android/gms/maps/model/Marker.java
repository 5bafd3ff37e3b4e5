// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (Maps Android API v2),
// written for this project's build and tests only; it is not the vendor's code.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
