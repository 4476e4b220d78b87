/*
 * A serializable, flat record whose fields cover a fence's name, type, range and status, person
 * details such as user, avatar and gender, and a coordinate pair. It can nest: array holds further
 * ElectronicFence objects and fence holds a single one, so one instance can carry a list or a
 * parent with children. Every field is a plain mutable property with no checks.
 */
package com.zalderen.truewear.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Writing an instance also writes the nested list and fence, so the List implementation a caller
 * stores must itself be serializable for that to succeed.
 */
public class ElectronicFence implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * type and gender are ints that read 0 when never set; this class gives their values no
     * meaning.
     */
    private int type;
    private String fenceRange;
    private String jionCode;
    private String status;
    private String fenceId;
    private String memberId;
    /**
     * Reached under two names: getArray/setArray and getFenceList/setFenceList all use this one
     * field, so a change through either pair shows through the other.
     */
    private List<ElectronicFence> array;
    private String poeple;
    /**
     * A nested instance of this same class, null until setFence is called.
     */
    private ElectronicFence fence;
    /**
     * Primitive coordinates read 0.0 when unset, so an absent value cannot be told apart from a
     * real zero.
     */
    private double longitude;
    private double latitude;
    private String userID;
    private String skill;
    private String username;
    private String headPortrait;
    private int gender;
    private String avatar;
    private String memberName;
    private String code;

    public List<ElectronicFence> getArray() {
        return array;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCode() {
        return code;
    }

    public ElectronicFence getFence() {
        return fence;
    }

    public String getFenceId() {
        return fenceId;
    }

    /**
     * Same as getArray: returns the stored list reference itself, not a copy.
     */
    public List<ElectronicFence> getFenceList() {
        return array;
    }

    public String getFenceRange() {
        return fenceRange;
    }

    public int getGender() {
        return gender;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getId() {
        return id;
    }

    public String getJionCode() {
        return jionCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getName() {
        return name;
    }

    public String getPoeple() {
        return poeple;
    }

    public String getSkill() {
        return skill;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public void setArray(List<ElectronicFence> array) {
        this.array = array;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFence(ElectronicFence fence) {
        this.fence = fence;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    /**
     * Same as setArray; the list is stored as given, so later changes the caller makes to it show
     * through here.
     */
    public void setFenceList(List<ElectronicFence> array) {
        this.array = array;
    }

    public void setFenceRange(String fenceRange) {
        this.fenceRange = fenceRange;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJionCode(String jionCode) {
        this.jionCode = jionCode;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoeple(String poeple) {
        this.poeple = poeple;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Concatenates every field; array and fence print through their own toString, so nested
        // fences appear inline and the text grows with nesting depth. A null string prints inside
        // the quotes, e.g. name='null'.
        return "ElectronicFence{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", fenceRange='" + fenceRange + '\'' +
                ", jionCode='" + jionCode + '\'' +
                ", status='" + status + '\'' +
                ", fenceId='" + fenceId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", array=" + array +
                ", poeple='" + poeple + '\'' +
                ", fence=" + fence +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", userID='" + userID + '\'' +
                ", skill='" + skill + '\'' +
                ", username='" + username + '\'' +
                ", headPortrait='" + headPortrait + '\'' +
                ", gender=" + gender +
                ", avatar='" + avatar + '\'' +
                ", memberName='" + memberName + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
