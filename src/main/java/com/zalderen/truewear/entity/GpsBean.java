/*
 * Holds one latitude/longitude pair as doubles and renders it as "lat,lon" text; the constructor
 * routes both values through the setters.
 */
package com.zalderen.truewear.entity;

public class GpsBean {

    private double wgLat;//纬度
    private double wgLon;//经度
    public GpsBean(double wgLat,double wgLon) {
        this.setWgLat(wgLat);
        this.setWgLon(wgLon);
    }

    /**
     * Uses the default double formatting, e.g. 22.5 and 113.9 give "22.5,113.9"; toString produces
     * the same text.
     */
    public String getLatLng() {
        StringBuffer latLng = new StringBuffer();
        latLng.append(wgLat).append(",").append(wgLon);
        return latLng.toString();
    }

    public double getWgLat() {
        return wgLat;
    }

    public void setWgLat(double wgLat) {
        this.wgLat = wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }

    public void setWgLon(double wgLon) {
        this.wgLon = wgLon;
    }

    @Override
    public String toString() {
        return "" + wgLat + "," + wgLon;
    }
}
