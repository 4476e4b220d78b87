/*
 * A serializable contact record read from the server; every field but authorized is read-only
 * here, so marking a contact authorized is the only change made to it locally.
 */
package com.zalderen.truewear.entity;

import java.io.Serializable;

/**
 * An emergency contact of the member; authorized is 1 once the contact may see the member's position.
 */
public class EmergencyContact implements Serializable {
    /**
     * A fixed version id keeps instances stored with Java serialization readable while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String phone;
    private String countryCode;
    private String contactEmail;
    private String email;
    private String contactPhoto;
    private int authorized;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getCountryCode() { return countryCode; }
    public String getContactEmail() { return contactEmail; }
    public String getEmail() { return email; }
    public String getContactPhoto() { return contactPhoto; }
    public int getAuthorized() { return authorized; }
    public void setAuthorized(int authorized) { this.authorized = authorized; }
}
