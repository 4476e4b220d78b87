/*
 * Carries one saved route as plain strings: start and end place names, times, text coordinates,
 * the owner member id and record metadata. It implements Serializable so an instance can travel
 * whole through Java serialization, for example as an Android Intent or Bundle extra. No parsing
 * or checking happens, so every value keeps the text it was given.
 */
package com.zalderen.truewear.entity;

import java.io.Serializable;

/**
 * 我的路线
 *
 */
public class MyRoute implements Serializable{

	/**
	 * Fixed at 1L so streams written before a field is added still read back, with new fields
	 * arriving as null; change it only if old streams must be refused.
	 */
	private static final long serialVersionUID = 1L;

	private String status;
	private String startPointName;
	private String endPointName;
	private String startTime;
	private String endTime;
	private String isNewRecord;
	private String createDate;
	private String id;
	private String memberId;
	/**
	 * startLatlng and endLatlng hold coordinates as text; split and parse them where they are
	 * used.
	 */
	private String startLatlng;
	private String endLatlng;

	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public MyRoute() {
		super();
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getEndLatlng() {
		return endLatlng;
	}

	public String getEndPointName() {
		return endPointName;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public String getIsNewRecord() {
		return isNewRecord;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getStartLatlng() {
		return startLatlng;
	}

	public String getStartPointName() {
		return startPointName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setEndLatlng(String endLatlng) {
		this.endLatlng = endLatlng;
	}

	public void setEndPointName(String endPointName) {
		this.endPointName = endPointName;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsNewRecord(String isNewRecord) {
		this.isNewRecord = isNewRecord;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setStartLatlng(String startLatlng) {
		this.startLatlng = startLatlng;
	}

	public void setStartPointName(String startPointName) {
		this.startPointName = startPointName;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Concatenates all eleven fields in declaration order; unset fields print as null.
	 */
	@Override
	public String toString() {
		return "MyRoute{" +
				"status='" + status + '\'' +
				", startPointName='" + startPointName + '\'' +
				", endPointName='" + endPointName + '\'' +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", isNewRecord='" + isNewRecord + '\'' +
				", createDate='" + createDate + '\'' +
				", id='" + id + '\'' +
				", memberId='" + memberId + '\'' +
				", startLatlng='" + startLatlng + '\'' +
				", endLatlng='" + endLatlng + '\'' +
				'}';
	}
}
