/*
 * Great-circle distance on a sphere of radius 6378137 m, with degrees converted to radians by a
 * private helper.
 */
package com.zalderen.truewear.helper;

public class GeoDistance {
    private static double toRadians(double degrees) {
        return (degrees * Math.PI) / 180.0d;
    }

    // Haversine distance in meters between two points given as longitude/latitude pairs
    public static double calculateDistance(double wgsLngA, double wgsLatA, double wgsLngB, double wgsLatB) {
        double radLatA = toRadians(wgsLatA);
        double radLatB = toRadians(wgsLatB);
        double radLngDiff = toRadians(wgsLngA) - toRadians(wgsLngB);
        double haversineLat = Math.pow(Math.sin((radLatA - radLatB) / 2.0d), 2.0d);
        // Rounding after multiplying by 10000, then long division by 10000L, truncates to whole
        // meters: 1234.5678 m gives 12345678 / 10000 = 1234.
        return Math.round(Math.asin(Math.sqrt(Math.cos(radLatA) * Math.cos(radLatB) * Math.pow(Math.sin(radLngDiff / 2.0d), 2.0d) + haversineLat))
                * 2.0d * 6378137.0d * 10000.0d) / 10000L;
    }
}
