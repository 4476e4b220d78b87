// Stand-in for Google Play services' place picker (PlacePicker), whose picking screen lives in the
// Play services app. The intent it builds asks for a place (ACTION_PICK, with the bounds to open
// on); whatever answers puts the place in the result as the extras "name", "address", "latitude"
// and "longitude", which getPlace reads back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static class IntentBuilder {
        private LatLngBounds bounds;

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        /**
         * Never throws here; Play services throws these when its app is not installed or needs an
         * update.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION);
            if (bounds != null) {
                intent.putExtra("southwest", new double[]{bounds.southwest.latitude, bounds.southwest.longitude});
                intent.putExtra("northeast", new double[]{bounds.northeast.latitude, bounds.northeast.longitude});
            }
            return intent;
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("latitude")) return null;
        final String name = intent.getStringExtra("name");
        final String address = intent.getStringExtra("address");
        final LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        // Only name, address and point are offered; Play services' Place also has an id, place
        // types and more.
        return new Place() {
            @Override
            public CharSequence getName() { return name; }

            @Override
            public CharSequence getAddress() { return address; }

            @Override
            public LatLng getLatLng() { return latLng; }
        };
    }
}
