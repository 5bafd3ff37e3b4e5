// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (Maps Android
// API v2), written for this project's build and tests only; it is not the vendor's code.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
