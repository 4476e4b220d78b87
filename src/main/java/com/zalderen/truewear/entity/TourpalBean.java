/*
 * Describes a nearby user to place on a map: id, name, gender, photo, skills, range, text
 * coordinates and a LatLng position. It implements ClusterItem, so a clusterer reads getPosition
 * to place and group users. getTitle and getSnippet always return null. The text lat and lng and
 * the LatLng position are separate fields, and nothing here keeps them in step.
 */
package com.zalderen.truewear.entity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * 发现好友对象
 *
 */

public class TourpalBean  implements ClusterItem{
    private String userID;
    private String username;
    private String gender;
    private String photos;
    private String skills;
    private String range;
    /**
     * lng and lat are text and never feed position; after setting them, call setPosition with a
     * parsed LatLng if the marker should follow.
     */
    private String lng;
    private String lat;
    /**
     * Stays null after the no-argument constructor until setPosition is called.
     */
    private LatLng position;

    public TourpalBean() {
        super();
    }

    /**
     * The int argument only makes this overload distinct from the one taking photos; its value is
     * not stored, and only username and position are set.
     */
    public TourpalBean(LatLng position, String username, int i) {
        super();
        this.username = username;
        this.position = position;

    }

    public TourpalBean(LatLng position, String username, String photos) {
        super();
        this.username = username;
        this.photos = photos;
        this.position = position;

    }

    public String getGender() {
        return gender;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPhotos() {
        return photos;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getRange() {
        return range;
    }

    public String getSkills() {
        return skills;
    }

    /**
     * Both text accessors return null whatever the object holds, so names and photos must be read
     * through their own getters.
     */
    public String getSnippet() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * position prints through LatLng's own toString, and null fields print as null.
     */
    @Override
    public String toString() {
        return "TourpalBean{" +
                "userID='" + userID + '\'' +
                ", username='" + username + '\'' +
                ", gender='" + gender + '\'' +
                ", photos='" + photos + '\'' +
                ", skills='" + skills + '\'' +
                ", range='" + range + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", position=" + position +
                '}';
    }
}
