/*
 * Looks up strings, string arrays and colors through SApplication.appContext, so it works only
 * after that static field has been set; an unknown id throws Resources.NotFoundException.
 */
package com.zalderen.truewear.helper;

import com.zalderen.truewear.SApplication;

/**
 * Resources read through the app context (usable in field initialisers).
 */
public class ResourceUtils {
    public static String getString(int resId) {
        return SApplication.appContext.getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return SApplication.appContext.getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return SApplication.appContext.getResources().getColor(resId);
    }
}
