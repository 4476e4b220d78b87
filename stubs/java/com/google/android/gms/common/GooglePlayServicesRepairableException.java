// Stand-in for Google Play services' exception thrown when the Play services app needs an update.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Only a message here; Play services' exception also carries a status code and a repair
     * intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
