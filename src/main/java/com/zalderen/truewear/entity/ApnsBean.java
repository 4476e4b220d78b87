/*
 * Holds three independent strings named for iOS, watch and Android, each with a plain getter and
 * setter; none is validated and each stays null until its setter is called.
 */
package com.zalderen.truewear.entity;

public class ApnsBean {
    private String iosApns;
    private String watchApns;
    private String androidApns;

    public String getAndroidApns() {
        return androidApns;
    }

    public String getIosApns() {
        return iosApns;
    }

    public String getWatchApns() {
        return watchApns;
    }

    public void setAndroidApns(String androidApns) {
        this.androidApns = androidApns;
    }

    public void setIosApns(String iosApns) {
        this.iosApns = iosApns;
    }

    public void setWatchApns(String watchApns) {
        this.watchApns = watchApns;
    }
}
