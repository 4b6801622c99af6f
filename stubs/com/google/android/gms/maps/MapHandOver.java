// Part of the Google Maps stand-in (maps is a renderer that can't run here): what MapFragment and
// SupportMapFragment share. The fragment's view is a plain placeholder area, and getMapAsync hands
// the fragment's one GoogleMap to onMapReady on the main thread once the fragment has its view.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

final class MapHandOver {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    static View placeholder(LayoutInflater inflater) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xD5));
        return placeholder;
    }

    void viewCreated() {
        for (OnMapReadyCallback callback : waiting)
            handOver(callback);
        waiting.clear();
    }

    void getMapAsync(OnMapReadyCallback callback, boolean hasView) {
        if (hasView)
            handOver(callback);
        else
            waiting.add(callback);
    }

    private void handOver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
