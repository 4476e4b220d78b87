/*
 * Id and display name of one skill, read-only as received.
 */
package com.zalderen.truewear.entity;

/**
 * One entry of the server's skill (interest) list.
 */
public class Skill {
    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
