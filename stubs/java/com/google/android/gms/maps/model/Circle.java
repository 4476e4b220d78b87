// Stand-in for Google Play services' maps model (Circle): a circle on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    /**
     * Cannot be changed or removed here, unlike Play services' Circle.
     */
    public LatLng getCenter() { return options.getCenter(); }
    public double getRadius() { return options.getRadius(); }
    public int getFillColor() { return options.getFillColor(); }
}
