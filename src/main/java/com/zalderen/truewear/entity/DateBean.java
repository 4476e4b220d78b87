/*
 * Describes one day as display strings for week, date and time, with a numeric timestamp and a
 * today flag. The constructors fill week and date, and optionally the timestamp and flag; num and
 * time come only from their setters.
 */
package com.zalderen.truewear.entity;

/**
 * Date实体类
 */
public class DateBean {
    private String week;
    private String date;
    private String time;
    private String num;
    /**
     * Stays 0 unless the four-argument constructor or setTimeStamp supplies it.
     */
    private long timeStamp;
    private boolean isToday;

    public DateBean() {
    }

    public DateBean(String week, String date) {
        this.week = week;
        this.date = date;
    }

    public DateBean(String week, String date, long timeStamp, boolean isToday) {
        this.week = week;
        this.date = date;
        this.timeStamp = timeStamp;
        this.isToday = isToday;
    }

    public String getDate() {
        return date;
    }

    public String getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getWeek() {
        return week;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * With the getter named isToday, this setter name makes both read as one boolean property
     * called today under JavaBean naming, not isToday.
     */
    public void setToday(boolean today) {
        isToday = today;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
