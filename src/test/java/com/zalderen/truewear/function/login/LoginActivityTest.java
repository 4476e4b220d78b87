package com.zalderen.truewear.function.login;

import static com.vellelia.truelifelogin.SignInTestBase.answerWebDialog;
import static com.vellelia.truelifelogin.SignInTestBase.fields;
import static com.vellelia.truelifelogin.SignInTestBase.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.vellelia.truelifelogin.SignInTestBase;
import com.vellelia.truelifelogin.utils.AAAFirebaseConfigs;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.function.IsBindWatchActivity;
import com.zalderen.truewear.helper.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.signin.SignInStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void signInThroughTheSdkSavesTheMemberAndAsksToBindAWatch() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.server();
        SignInStandIn signIn = SignInStandIn.shared();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInTestBase.await("configs loaded", () -> AAAFirebaseConfigs.isConfigLoading(activity));
        String email = "login-" + System.nanoTime() % 100000 + "@mail.test";
        assertTrue(submit(signIn.base + "/signup?client_id=truewear-android&scope=public_profile", fields("first_name", "Malee",
                "last_name", "Deeprom", "email", email, "mobile", "0811112222", "password", "pass-word1")).startsWith("trueid://"));

        activity.loginClick(null);
        answerWebDialog(fields("username", email, "password", "pass-word1"));
        SignInTestBase.await("a screen after sign-in", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); // the SDK reports its logout after a delay
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(IsBindWatchActivity.class.getName());
        });
        assertEquals("Malee", PreferenceUtils.getPreference(app, "nickName", ""));
        assertFalse(((String) PreferenceUtils.getPreference(app, "token", "")).isEmpty());
        assertEquals(true, PreferenceUtils.getPreference(app, "isLogin", false));
    }
}
