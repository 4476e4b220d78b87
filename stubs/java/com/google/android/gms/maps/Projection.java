// Stand-in for Google Play services' maps API (Projection): the visible region is worked out
// from the camera and the map view's size in 256-pixel tiles, as a Web Mercator map shows it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        // Tilt and bearing are ignored here, where a real map's visible region turns and skews
        // with them.
        double worldPx = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * worldPx;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
        LatLng sw = toLatLng(x - width / 2.0, Math.min(worldPx, y + height / 2.0), worldPx);
        LatLng ne = toLatLng(x + width / 2.0, Math.max(0, y - height / 2.0), worldPx);
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }

    private static LatLng toLatLng(double x, double y, double worldPx) {
        double lng = x / worldPx * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldPx;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }
}
