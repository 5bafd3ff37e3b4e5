// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (Maps Android
// API v2), written for this project's build and tests only; it is not the vendor's code. Its view is
// a plain grey View with the markers as dots (no tiles); getMap() is available once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(getActivity());
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map.setMyLocationEnabled(false);
        map = null;
        super.onDestroyView();
    }

    public GoogleMap getMap() {
        return map;
    }
}
