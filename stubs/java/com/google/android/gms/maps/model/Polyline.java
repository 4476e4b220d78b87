// Stand-in for Google Play services' maps model (Polyline): a line on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This Polyline is read-only; Play services' Polyline also has setters such as setPoints and
 * setColor, and remove.
 */
public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(options.getPoints()); }
    public int getColor() { return options.getColor(); }
}
