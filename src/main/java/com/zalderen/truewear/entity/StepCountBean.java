/*
 * Holds one step-count sample: steps, calories, distance and the long stepDate it belongs to, set
 * together through the four-argument constructor or one at a time through the setters.
 */
package com.zalderen.truewear.entity;

/**
 * 计步对象
 *
 */

public class StepCountBean {

	/**
	 * 步数
	 */
	private int step;

	/**
	 * 热量
	 */
	private double calories;

	/**
	 * 距离
	 */
	private double distance;

	/**
	 * stored exactly as passed; the class applies no unit or time zone to it.
	 */
	private long stepDate;

	/**
	 * Leaves step, calories, distance and stepDate at zero until they are set.
	 */
	public StepCountBean() {
		super();
	}

	public StepCountBean(int step, double calories, double distance, long stepDate) {
		super();
		this.step = step;
		this.calories = calories;
		this.distance = distance;
		this.stepDate = stepDate;
	}

	public double getCalories() {
		return calories;
	}

	public double getDistance() {
		return distance;
	}

	public int getStep() {
		return step;
	}

	public long getStepDate() {
		return stepDate;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setStepDate(long stepDate) {
		this.stepDate = stepDate;
	}

	@Override
	public String toString() {
		return "StepCountBean{step=" + step + ", calories=" + calories
				+ ", distance=" + distance + ", stepDate=" + stepDate + "}";
	}
}
