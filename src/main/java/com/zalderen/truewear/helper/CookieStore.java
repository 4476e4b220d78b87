/*
 * Holds one static cookie list shared app-wide; getCookies returns it, or a new empty list while
 * unset.
 */
package com.zalderen.truewear.helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class CookieStore {
    private static List<Cookie> cookies;

    public static List<Cookie> getCookies() {
        if (cookies != null) {
            return cookies;
        }
        return new ArrayList<>();
    }
}
