/*
 * Holds one set of readings for a watch: the user and watch ids, position and altitude, step,
 * heart-rate and calorie counts, speed, distance, pressure, temperature, UV level, a compass value
 * and an update frequency. It has no logic beyond getters, setters and toString. The fence screen
 * fills it from the server's "data" string with a default Gson, which matches JSON keys to these
 * field names. Renaming a field therefore changes which key it reads.
 */
package com.zalderen.truewear.entity;

import java.io.Serializable;

public class WatchInfo implements Serializable {
    /**
     * The version number is fixed at 1. A serialized form written before a field change is still
     * accepted by the reader, and fields it lacks are left null.
     */
    private static final long serialVersionUID = 1L;
    private String userID;
    private String watchID;
    /**
     * Every reading uses a boxed type, so a key missing from the JSON stays null instead of
     * becoming 0. Callers that unbox a value must allow for that.
     */
    private Double altitude;
    private Integer heartbeat;
    private Integer ultravioletRays;
    private Double longitude;
    private Double latitude;
    private Integer steps;
    private Double calorie;
    private Double speed;
    private Double distance;
    private Integer pressure;
    private Integer temperature;
    /**
     * The capital C is the name Gson matches, so the JSON key must be "Compass". The setter writes
     * this field directly because its parameter is spelled in lower case.
     */
    private String Compass;
    private String updateFrequency;

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Integer getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Integer heartbeat) {
        this.heartbeat = heartbeat;
    }

    public Integer getUltravioletRays() {
        return ultravioletRays;
    }

    public void setUltravioletRays(Integer ultravioletRays) {
        this.ultravioletRays = ultravioletRays;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Double getCalorie() {
        return calorie;
    }

    public void setCalorie(Double calorie) {
        this.calorie = calorie;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getPressure() {
        return pressure;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public String getCompass() {
        return Compass;
    }

    public void setCompass(String compass) {
        Compass = compass;
    }

    public String getUpdateFrequency() {
        return updateFrequency;
    }

    public void setUpdateFrequency(String updateFrequency) {
        this.updateFrequency = updateFrequency;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getWatchID() {
        return watchID;
    }

    public void setWatchID(String watchID) {
        this.watchID = watchID;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not. Unset fields print as
        // null, for example heartbeat=null.
        return "WatchInfo{" +
                "userID='" + userID + '\'' +
                ", watchID='" + watchID + '\'' +
                ", altitude=" + altitude +
                ", heartbeat=" + heartbeat +
                ", ultravioletRays=" + ultravioletRays +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", steps=" + steps +
                ", calorie=" + calorie +
                ", speed=" + speed +
                ", distance=" + distance +
                ", pressure=" + pressure +
                ", temperature=" + temperature +
                ", Compass='" + Compass + '\'' +
                ", updateFrequency='" + updateFrequency + '\'' +
                '}';
    }
}
