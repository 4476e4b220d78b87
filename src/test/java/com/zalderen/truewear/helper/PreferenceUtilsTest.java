/*
 * Checks that PreferenceUtils.getPreference returns a stored value, or the default when the key is
 * unset, in the type of the default, and that clearAll empties the store. Callers cast the result
 * straight to that type, so each key must be read with a default of the type it was written with.
 */
package com.zalderen.truewear.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDefaultsTypeGivesTheValuesType() {
        // Unset keys answer their default, in its type (the screens cast straight to it).
        assertEquals(-1, (int) PreferenceUtils.getPreference(context, "setlanguage", -1));
        assertEquals(false, PreferenceUtils.getPreference(context, "isLogin", false));
        assertEquals("10000", PreferenceUtils.getPreference(context, "target", "10000"));

        // Writes values of the same types as the defaults, so the reads below take the stored
        // value and use the default only for its type.
        PreferenceUtils.putPreference(context, "setlanguage", 4);
        PreferenceUtils.putPreference(context, "isLogin", true);
        PreferenceUtils.putPreference(context, "target", "8000");
        assertEquals(4, (int) PreferenceUtils.getPreference(context, "setlanguage", -1));
        assertEquals(true, PreferenceUtils.getPreference(context, "isLogin", false));
        assertEquals("8000", PreferenceUtils.getPreference(context, "target", "10000"));
    }

    @Test
    public void clearAllForgetsTheUser() {
        PreferenceUtils.putPreference(context, "token", "t-1");
        PreferenceUtils.putPreference(context, "ISBINDWATCH", true);
        // After clearAll, the keys answer their defaults again, just as keys that were never set.
        PreferenceUtils.clearAll(context);
        assertEquals("", PreferenceUtils.getPreference(context, "token", ""));
        assertEquals(false, PreferenceUtils.getPreference(context, "ISBINDWATCH", false));
    }
}
