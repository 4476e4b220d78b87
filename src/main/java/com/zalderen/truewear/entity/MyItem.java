/*
 * Wraps a fixed map position with an optional title and snippet as a ClusterItem so a marker
 * clusterer can group it. Only the text can change after construction.
 */
package com.zalderen.truewear.entity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * 地图标记点
 */
public class MyItem implements ClusterItem {
    /**
     * Final, so moving a marker needs a new MyItem.
     */
    private final LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    /**
     * Title and snippet start null until their setters are called.
     */
    public MyItem(double lat, double lng) {
        mPosition = new LatLng(lat,lng);
        mTitle = null;
        mSnippet = null;
    }

    public MyItem(double lat, double lng, String title, String snippet) {
        mPosition = new LatLng(lat,lng);
        mTitle = title;
        mSnippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
    
    public void setSnippet(String snippet){
    	this.mSnippet=snippet;
    }
    
    public void setTitle(String title){
    	this.mTitle=title;
    }
}
