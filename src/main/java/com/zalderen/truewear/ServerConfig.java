/*
 * Mutable static settings that any screen can reassign. They reset to these defaults whenever a
 * new process starts.
 */
package com.zalderen.truewear;

import android.os.Environment;

import java.util.Locale;

/**
 * Server addresses, the build flavour and a few values shared across screens.
 */
public class ServerConfig {
    /** The two flavours. This package is the red one; appVersion may be switched to blueFlavor. */
    public static final String redFlavor = "red";
    public static final String blueFlavor = "blue";
    /**
     * A plain String field, so checks need equals unless the value was assigned from one of the
     * two constants.
     */
    public static String appVersion = redFlavor;

    /** REST base; request paths are appended directly, so it ends in "/". */
    public static String apiUrl = "http://127.0.0.1:8090/api/";
    public static String websocketUrl = "ws://127.0.0.1:8091/ws";
    /** Prefix of the relative image paths the server returns (photos, dials). */
    public static String imageUrl = "http://127.0.0.1:8090/images/";
    /** Local folder (ending in "/") for the photo and dial images taken, cropped and uploaded. */
    public static String imageStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/truewear/images/";

    /** The device language at start-up, before the app applies a saved one. */
    public static Locale systemLocale = Locale.getDefault();
    /**
     * Kept separately from systemLocale; SApplication updates only systemLocale at start.
     */
    public static Locale locale = Locale.getDefault();

    /** Set while this user creates a fence, so the server's "joined fence" push (14) that follows is not shown. */
    public static boolean fenceCreating = false;
}
