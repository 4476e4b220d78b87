/*
 * Carries heart-rate figures for one record: float average, maximum and minimum, a single int
 * reading, an int time-type code and a date string. Each is set on its own through a setter, and
 * nothing checks that minimum, average and maximum agree with one another.
 */
package com.zalderen.truewear.entity;

public class HeartRateBean {
    private float averageHeartRate;
    private float maxHeartRate;
    private float minHeartRate;
    /**
     * These int fields read 0 when never set, so an unset healthTimeType or heartRate cannot be
     * told apart from a real 0.
     */
    private int healthTimeType;
    private String healthDate;
    private int heartRate;

    public float getAverageHeartRate() {
        return averageHeartRate;
    }

    public String getHealthDate() {
        return healthDate;
    }

    public int getHealthTimeType() {
        return healthTimeType;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public float getMaxHeartRate() {
        return maxHeartRate;
    }

    public float getMinHeartRate() {
        return minHeartRate;
    }

    public void setAverageHeartRate(float averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setHealthDate(String healthDate) {
        this.healthDate = healthDate;
    }

    public void setHealthTimeType(int healthTimeType) {
        this.healthTimeType = healthTimeType;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setMaxHeartRate(float maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMinHeartRate(float minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    @Override
    public String toString() {
        // Lists all six fields; floats use their default text form, e.g. 72.0 for a whole value,
        // and a null healthDate shows as 'null'.
        return "HeartRateBean{" +
                "averageHeartRate=" + averageHeartRate +
                ", maxHeartRate=" + maxHeartRate +
                ", minHeartRate=" + minHeartRate +
                ", healthTimeType=" + healthTimeType +
                ", healthDate='" + healthDate + '\'' +
                ", heartRate=" + heartRate +
                '}';
    }
}
