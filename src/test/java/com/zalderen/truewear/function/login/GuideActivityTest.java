/*
 * Checks where the launch screen sends the user, and that a saved language choice reaches the
 * sign-in screen it opens. Each check builds GuideActivity, runs four seconds of the main looper's
 * delayed work, and reads the next activity start that Robolectric recorded.
 * ServerConfig.appVersion is static and shared by every test, so red() puts back the red flavour
 * after each one.
 */
package com.zalderen.truewear.function.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.helper.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void red() {
        // Runs even when an assertion fails, so a blue value left by one test cannot change the
        // routing seen by the next.
        ServerConfig.appVersion = ServerConfig.redFlavor;
    }

    private Intent next() {
        Robolectric.buildActivity(GuideActivity.class).setup();
        // Four seconds of simulated time lets the guide's delayed hand-off fire. If no start has
        // been recorded by then, getNextStartedActivity returns null and routed() throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(app).getNextStartedActivity();
    }

    private String routed() {
        return next().getComponent().getClassName();
    }

    @Test
    public void routesByLoginBindingAndFlavour() throws Exception {
        // Starts with no signed-in member and the red flavour, so the guide opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), routed());
        ServerConfig.appVersion = ServerConfig.blueFlavor;
        assertEquals(SignInUpActivity.class.getName(), routed());
        ServerConfig.appVersion = ServerConfig.redFlavor;
        // Only the sign-in changes, and the flavour is red again, so MainActivity is chosen
        // because a member is logged in.
        StandIns.signIn(app, "guide1", "864000000000101");
        assertEquals(MainActivity.class.getName(), routed());
    }

    @Test
    public void aSavedThaiChoiceShowsTheSignInScreenInThai() {
        PreferenceUtils.putPreference(app, "setlanguage", 4);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1); // as LoginActivityTest: the SDK's clock check passes
        // LoginActivity is built from the intent the guide started, so it opens as the guide would
        // open it, with the saved value 4 already in place.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        assertEquals("เข้าสู่ระบบ", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
    }
}
