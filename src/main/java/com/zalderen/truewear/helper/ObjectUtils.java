/*
 * A single static, mutable holder: any code may write lat and lng, and readers see the last values
 * written.
 */
package com.zalderen.truewear.helper;

/**
 * Values shared across screens: the phone's last known position (0, 0 until a fix arrives).
 */
public class ObjectUtils {
    public static final LatitudeLongitude latitudeLongitude = new LatitudeLongitude();

    public static class LatitudeLongitude {
        public Double lat = 0d;
        public Double lng = 0d;
    }
}
