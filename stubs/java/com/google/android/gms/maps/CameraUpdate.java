// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (Maps Android API v2),
// written for this project's build and tests only; it is not the vendor's code.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom; // NaN keeps the current zoom

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
