package com.zalderen.truewear.helper;

public class GeoDistance {
    private static double toRadians(double degress) {
        return (degress * 3.141592653589793d) / 180.0d;
    }

    // Haversine distance in meters between two points given as longitude/latitude pairs
    public static double calculateDistance(double wgsLngA, double wgsLatA, double wgsLngB, double wgsLatB) {
        double radiusLatA = toRadians(wgsLatA);
        double radiusLatB = toRadians(wgsLatB);
        // Only the longitude difference matters, so the order of A and B does not change the
        // result.
        double radiusLngC = toRadians(wgsLngA) - toRadians(wgsLngB);
        double radiusLatC = Math.pow(Math.sin((radiusLatA - radiusLatB) / 2.0d), 2.0d);
        // Uses radius 6378137 m. Dividing the rounded long by 10000L is integer division, so the
        // result is whole meters with any fraction dropped.
        return Math.round(Math.asin(Math.sqrt(Math.cos(radiusLatA) * Math.cos(radiusLatB) * Math.pow(Math.sin(radiusLngC / 2.0d), 2.0d) + radiusLatC))
                * 2.0d * 6378137.0d * 10000.0d) / 10000L;
    }
}
