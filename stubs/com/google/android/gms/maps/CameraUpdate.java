// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.CameraUpdate.
// A camera move made by CameraUpdateFactory; it works out the new camera position when
// GoogleMap.moveCamera or animateCamera applies it (some moves need the map's size).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    private final Function<GoogleMap, CameraPosition> move;

    CameraUpdate(Function<GoogleMap, CameraPosition> move) {
        this.move = move;
    }

    CameraPosition applyTo(GoogleMap map) {
        return move.apply(map);
    }
}
