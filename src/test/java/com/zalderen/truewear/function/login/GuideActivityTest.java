package com.zalderen.truewear.function.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.StandIns;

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
        ServerConfig.appVersion = ServerConfig.redFlavor;
    }

    private String routed() {
        Robolectric.buildActivity(GuideActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesByLoginBindingAndFlavour() throws Exception {
        assertEquals(LoginActivity.class.getName(), routed());
        ServerConfig.appVersion = ServerConfig.blueFlavor;
        assertEquals(SignInUpActivity.class.getName(), routed());
        ServerConfig.appVersion = ServerConfig.redFlavor;
        StandIns.signIn(app, "guide1", "864000000000101");
        assertEquals(MainActivity.class.getName(), routed());
    }
}
