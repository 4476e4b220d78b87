/*
 * One class serves both directions: setters fill what the app sends (login, registration, phone
 * details), and getters expose the profile fields the server returns. Height, weight, birthday and
 * coordinates stay strings as exchanged, while gender and target are ints. Fields never set remain
 * null or 0, and Gson omits null fields by default, so unset strings are not sent.
 */
package com.zalderen.truewear.entity;

/**
 * A member (user) as sent to and read from the server (Gson maps the fields by name).
 */
public class Member {
    private String email;
    /**
     * The password is only ever set, never read back through this class.
     */
    private String password;
    private String nickName;
    private int gender;
    private String phoneModel;
    private String phoneOs;
    private String phoneOsVersion;
    private String height;
    private String weight;
    private String birthday;
    private String skill;
    private int target;
    private String photo;
    private String latitude;
    private String longitude;

    public void setEmail(String email) { this.email = email; }
    public void setPassword(String password) { this.password = password; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public void setPhoneModel(String phoneModel) { this.phoneModel = phoneModel; }
    public void setPhoneOs(String phoneOs) { this.phoneOs = phoneOs; }
    public void setPhoneOsVersion(String phoneOsVersion) { this.phoneOsVersion = phoneOsVersion; }
    public String getHeight() { return height; }
    public String getWeight() { return weight; }
    public String getBirthday() { return birthday; }
    public String getSkill() { return skill; }
    public int getTarget() { return target; }
    public String getPhoto() { return photo; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
}
