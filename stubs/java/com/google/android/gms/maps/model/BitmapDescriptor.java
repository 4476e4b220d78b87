// Stand-in for Google Play services' maps model (BitmapDescriptor): a marker image, kept as the
// bitmap, the resource id or the default marker's hue it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /**
     * Public here, unlike Play services' opaque descriptor.
     */
    public final Bitmap bitmap;
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
