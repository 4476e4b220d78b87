/*
 * Carries one boundary-crossing record: title, photo, creation date, fence id, user name and
 * member id, plus offset and pageSize for paging. It is Serializable, so it can pass whole through
 * Java serialization, and it holds values only.
 */
package com.zalderen.truewear.entity;

import java.io.Serializable;

/**
 * @Description 越界记录信息
 */
public class TransboundaryRecord implements Serializable {

	/**
	 * A fixed value keeps older serialized forms readable when fields are added; new fields then
	 * read as null.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String photo;
	private String createDate;
	private String fenceId;
	private String username;
	private String memberID;
	/**
	 * Boxed Integer, so null marks an unset paging value apart from 0; unboxing a null into int
	 * throws NullPointerException.
	 */
	private Integer offset;
	private Integer pageSize;

	public TransboundaryRecord() {
		super();
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getFenceId() {
		return fenceId;
	}

	public String getMemberID() {
		return memberID;
	}

	public Integer getOffset() {
		return offset;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setFenceId(String fenceId) {
		this.fenceId = fenceId;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * offset and pageSize print as null when unset, and the other fields print quoted.
	 */
	@Override
	public String toString() {
		return "TransboundaryRecord{" +
				"title='" + title + '\'' +
				", photo='" + photo + '\'' +
				", createDate='" + createDate + '\'' +
				", fenceId='" + fenceId + '\'' +
				", username='" + username + '\'' +
				", memberID='" + memberID + '\'' +
				", offset=" + offset +
				", pageSize=" + pageSize +
				'}';
	}
}
