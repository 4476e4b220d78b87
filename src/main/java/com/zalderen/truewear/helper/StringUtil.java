/*
 * Null-safe empty checks and half-up rounding to a fixed number of decimals, returned as plain
 * strings.
 */
package com.zalderen.truewear.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Text helpers: empty checks and number formats shown on the health and route screens.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        // Text of only whitespace also counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Two decimals, half up: 12.345 gives "12.35". */
    public static String formatDecimal(double value) {
        return round(value, 2);
    }

    public static String formatOneDecimal(float value) {
        return round(value, 1);
    }

    public static String formatTwoDecimals(double value) {
        return round(value, 2);
    }

    private static String round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            // NaN and infinities come out as zero, for example "0.00".
            value = 0;
        }
        // Going through Double.toString avoids the exact binary value: new BigDecimal(2.675) is
        // slightly below 2.675 and would round to 2.67, while "2.675" rounds to 2.68.
        // toPlainString never uses exponent notation.
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
