/*
 * Checks GeoDistance.calculateDistance, which takes longitude then latitude for each point and
 * returns metres with the fraction dropped.
 */
package com.zalderen.truewear.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoDistanceTest {
    @Test
    public void distanceIsWholeMetersOnTheWgs84Radius() {
        // One degree of latitude on a 6378137 m sphere is 111319.49 m: whole meters, fraction dropped.
        assertEquals(111319.0, GeoDistance.calculateDistance(100.5, 13.0, 100.5, 14.0), 0.0);
        // Longitude first: a degree of longitude at 60 degrees north is half as long.
        assertEquals(55659.0, GeoDistance.calculateDistance(10.0, 60.0, 11.0, 60.0), 1.0);
        // The same point given twice is exactly 0 apart.
        assertEquals(0.0, GeoDistance.calculateDistance(100.5, 13.7, 100.5, 13.7), 0.0);
    }
}
