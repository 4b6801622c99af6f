// Stand-in for the Google Maps SupportMapFragment (a support-library Fragment): maps is a renderer that can't run
// here; the placeholder view and the hand-over of the map are MapHandOver's.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final MapHandOver mapHandOver = new MapHandOver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MapHandOver.placeholder(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapHandOver.viewCreated();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mapHandOver.getMapAsync(callback, getView() != null);
    }
}
