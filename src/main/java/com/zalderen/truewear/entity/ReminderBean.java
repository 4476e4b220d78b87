/*
 * A serializable reminder read from the server with read-only fields; the remind time stays a
 * string, so any parsing or time-zone shift is up to the caller.
 */
package com.zalderen.truewear.entity;

import java.io.Serializable;

/**
 * A reminder sent to the watch; remindDate is the server's (UTC) "yyyy-MM-dd HH:mm:ss" time.
 */
public class ReminderBean implements Serializable {
    /**
     * A fixed version id keeps stored reminders readable.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String content;
    private String remindDate;
    private String synchronize;

    public String getId() { return id; }
    public String getContent() { return content; }
    public String getRemindDate() { return remindDate; }
    public String getSynchronize() { return synchronize; }
}
