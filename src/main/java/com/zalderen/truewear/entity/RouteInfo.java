/*
 * Holds one route record together with the readings taken on it: step count, calories, distance,
 * altitude, temperature, UV and air pressure. It also carries ids, a name, a type, coordinates as
 * text and a creation date. It is a plain mutable holder with only the default constructor, so
 * strings start null and numbers start at zero. Unlike MyRoute it is not Serializable, so it
 * cannot be put into a Bundle as a Serializable extra.
 */
package com.zalderen.truewear.entity;

/**
 * 路线信息
 *
 */
public class RouteInfo {


	private String name;
	private String memberId;
	private String type;
	private String lineId;//轨迹ID
	/**
	 * All path points share one string with no format enforced here, so the code that writes it
	 * and the code that reads it must agree on the layout.
	 */
	private String longitudeLatitude;
	private String createDate;
	private String startLatlng;
	private String endLatlng;
	private String id;

	/**
	 * The readings are primitives, so an unset reading reads 0 and cannot be told apart from a
	 * real zero; float keeps about seven significant digits, so large totals lose precision.
	 */
	private int step;
	private float calories;
	private float distance;
	private float altitude;
	private float temperature;
	private float uv;
	private float airPressure;

	public float getAirPressure() {
		return airPressure;
	}

	public float getAltitude() {
		return altitude;
	}

	public float getCalories() {
		return calories;
	}

	public String getCreateDate() {
		return createDate;
	}

	public float getDistance() {
		return distance;
	}

	public String getEndLatlng() {
		return endLatlng;
	}

	public String getId() {
		return id;
	}

	public String getLineId() {
		return lineId;
	}

	public String getLongitudeLatitude() {
		return longitudeLatitude;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getName() {
		return name;
	}

	public String getStartLatlng() {
		return startLatlng;
	}

	public int getStep() {
		return step;
	}

	public float getTemperature() {
		return temperature;
	}

	public String getType() {
		return type;
	}

	public float getUv() {
		return uv;
	}

	/**
	 * Setters store values as given with no range check, so negative or NaN readings pass through
	 * unchanged.
	 */
	public void setAirPressure(float airPressure) {
		this.airPressure = airPressure;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setEndLatlng(String endLatlng) {
		this.endLatlng = endLatlng;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public void setLongitudeLatitude(String longitudeLatitude) {
		this.longitudeLatitude = longitudeLatitude;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartLatlng(String startLatlng) {
		this.startLatlng = startLatlng;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUv(float uv) {
		this.uv = uv;
	}
}
