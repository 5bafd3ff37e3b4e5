// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (Maps Android API v2),
// written for this project's build and tests only; it is not the vendor's code. No tiles: the map is
// a light grey View that draws its markers as dots around the camera target. Taps are turned into
// LatLng with the Web-Mercator scale of 256 * 2^zoom px per world, and "my location" comes from the
// platform LocationManager (GPS and network providers).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    final View view;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    private boolean laidOut;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapClickListener mapClickListener;
    private LocationListener locationListener;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                if (!laidOut) {
                    laidOut = true;
                    postMapLoaded();
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                for (Marker marker : markers) {
                    double[] p = project(marker.getPosition());
                    double[] c = project(target);
                    canvas.drawCircle((float) (getWidth() / 2.0 + p[0] - c[0]),
                            (float) (getHeight() / 2.0 + p[1] - c[1]), 8, markerPaint);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mapClickListener != null) {
                    mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                return true;
            }
        };
        view.setBackgroundColor(0xFFE5E3DF);
        markerPaint.setColor(Color.RED);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The callback runs (on the main looper) once the map view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    private void postMapLoaded() {
        view.post(new Runnable() {
            @Override
            public void run() {
                mapLoadedCallback.onMapLoaded();
            }
        });
    }

    /** While enabled, fixes of the GPS and network providers go to the OnMyLocationChangeListener. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                lm.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        } else if (!enabled && locationListener != null) {
            lm.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /** No animation in the stand-in: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    /** Web-Mercator world pixel coordinates (x, y) of a LatLng at the current zoom. */
    private double[] project(LatLng latLng) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double x = (latLng.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    /** The LatLng under view pixel (x, y); the camera target is at the view's centre. */
    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double[] c = project(target);
        double wx = c[0] + x - view.getWidth() / 2.0;
        double wy = c[1] + y - view.getHeight() / 2.0;
        double lng = wx / size * 360 - 180;
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(lat, lng);
    }
}
