// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (Maps Android API v2),
// written for this project's build and tests only; it is not the vendor's code. The stand-in map
// has no gestures, zoom controls or location button, so these settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
