/*
 * Pairs a string item label with a float point value; point reads 0.0 until setPoint is called.
 */
package com.zalderen.truewear.entity;

public class LineChartData {
    private String item;
    private float point;

    public String getItem() {
        return item;
    }

    public float getPoint() {
        return point;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setPoint(float point) {
        this.point = point;
    }

}
