// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): the served Play services
// maps build is an androidx Fragment and needs the Play services app. A support-library Fragment with a
// plain, empty map view; it hands its one GoogleMap to getMapAsync callbacks on the main thread once
// the view exists. Written from the app's calls.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    View mapView;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new View(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        deliverMap();
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (mapView != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
