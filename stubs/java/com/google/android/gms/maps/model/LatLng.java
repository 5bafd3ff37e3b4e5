// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (Maps Android API v2),
// written for this project's build and tests only; it is not the vendor's code.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
