/*
 * Holds a log folder path and a retention period in days for subclasses, which supply configure
 * and logFolderPair.
 */
package com.zalderen.truewear.helper;

import java.io.File;

/**
 * A log folder and how many days its logs are kept; a subclass configures both.
 */
public abstract class LogCleaner {
    protected String logDirectory;
    /**
     * Stays 0 until setRetentionDays is called.
     */
    protected int retentionDays;

    public abstract void configure(LogCleaner cleaner);

    public abstract void logFolderPair(File f1, File f2);

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public void setRetentionDays(int retentionDays) {
        this.retentionDays = retentionDays;
    }
}
