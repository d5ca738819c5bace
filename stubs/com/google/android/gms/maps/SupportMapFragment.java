// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.SupportMapFragment.
// A support-library fragment whose view is a MapView; its GoogleMap exists from the start, so
// getMap answers before the view is made, and the view shows that same map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(null);

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /**
     * Never null in this stub; the real getMap could return null until the fragment's map was
     * ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), null, map);
        view.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getView() instanceof MapView) {
            ((MapView) getView()).onSaveInstanceState(outState);
        }
    }
}
