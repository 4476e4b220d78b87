/*
 * Carries a message exchanged between two users as plain fields: sender and recipient ids and
 * names, the content, a position, a distance, a type code, flags and the agree and accept state.
 * It mirrors most fields of Message but is not a Realm object and has no message id, photos,
 * status or date. distance and msgType are Strings here, where Message uses Double and int, so
 * copying between the two needs conversion. The class holds values only.
 */
package com.zalderen.truewear.entity;

public class TourpalRespone {

	private String senderID;
	private String recipientsID;
	private String message;
	private String longitude;
	private String latitude;
	/**
	 * Converting this text to Message's Double needs Double.parseDouble, which throws on null or
	 * non-numeric text.
	 */
	private String distance;
	/**
	 * Holds as text the type code that Message keeps as an int; parse it with Integer.parseInt
	 * before comparing it with those codes.
	 */
	private String msgType;
	private String delFlag;
	private String isNewRecord;
	private String senderName;
	private String recipientsName;
	/**
	 * Primitive int, so an unset isagree reads 0, the same value Message treats as unprocessed.
	 */
	private int isagree;
	private String isAccept;

	/**
	 * Leaves all strings null and isagree at 0.
	 */
	public TourpalRespone() {
		super();
	}

	public String getDelFlag() {
		return delFlag;
	}

	public String getDistance() {
		return distance;
	}

	public String getIsAccept() {
		return isAccept;
	}

	public String getIsNewRecord() {
		return isNewRecord;
	}

	public int getIsagree() {
		return isagree;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getMessage() {
		return message;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getRecipientsID() {
		return recipientsID;
	}

	public String getRecipientsName() {
		return recipientsName;
	}

	public String getSenderID() {
		return senderID;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setIsAccept(String isAccept) {
		this.isAccept = isAccept;
	}

	public void setIsNewRecord(String isNewRecord) {
		this.isNewRecord = isNewRecord;
	}

	public void setIsagree(int isagree) {
		this.isagree = isagree;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setRecipientsID(String recipientsID) {
		this.recipientsID = recipientsID;
	}

	public void setRecipientsName(String recipientsName) {
		this.recipientsName = recipientsName;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * isagree is wrapped in quotes in the output although it is an int; the quotes are only
	 * formatting.
	 */
	@Override
	public String toString() {
		return "TourpalRespone{" +
				"senderID='" + senderID + '\'' +
				", recipientsID='" + recipientsID + '\'' +
				", message='" + message + '\'' +
				", longitude='" + longitude + '\'' +
				", latitude='" + latitude + '\'' +
				", distance='" + distance + '\'' +
				", msgType='" + msgType + '\'' +
				", delFlag='" + delFlag + '\'' +
				", isNewRecord='" + isNewRecord + '\'' +
				", senderName='" + senderName + '\'' +
				", recipientsName='" + recipientsName + '\'' +
				", isagree='" + isagree + '\'' +
				", isAccept='" + isAccept + '\'' +
				'}';
	}
}
