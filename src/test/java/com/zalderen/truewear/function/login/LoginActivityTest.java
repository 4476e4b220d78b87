/*
 * Drives the sign-in screen through the SDK's web flow and the app server, then checks what an
 * email sign-in keeps in preferences. The first test signs up on the page at signIn.base. It signs
 * in through the dialog LoginActivity opens and waits until IsBindWatchActivity is started,
 * checking the saved member. It then passes onGetInfoSuccess a profile with no trueid section and
 * waits until the server knows that member. The second test hosts LoginFragment in a plain
 * FragmentActivity and replays a success reply, checking that the account name is kept and the
 * password is not.
 */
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
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.vellelia.truelifelogin.SignInTestBase;
import com.vellelia.truelifelogin.utils.AAAFirebaseConfigs;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.function.IsBindWatchActivity;
import com.zalderen.truewear.helper.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;
import standin.signin.SignInStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void signInThroughTheSdkSavesTheMemberAndAsksToBindAWatch() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // Called only for its effect, before the activity is built. The returned server is fetched
        // again later for the member check.
        StandIns.server();
        SignInStandIn signIn = SignInStandIn.shared();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The lambda returns isConfigLoading(activity) as it is, so the sign-in below starts only
        // after that call answers true.
        SignInTestBase.await("configs loaded", () -> AAAFirebaseConfigs.isConfigLoading(activity));
        // The nanoTime remainder (0 to 99999) gives each run a different address, so sign-up does
        // not meet an account left by an earlier run.
        String email = "login-" + System.nanoTime() % 100000 + "@mail.test";
        assertTrue(submit(signIn.base + "/signup?client_id=truewear-android&scope=public_profile", fields("first_name", "Malee",
                "last_name", "Deeprom", "email", email, "mobile", "0811112222", "password", "pass-word1")).startsWith("trueid://"));

        // Opens the SDK's web sign-in dialog. answerWebDialog then fills that dialog with the
        // account just created.
        activity.loginClick(null);
        answerWebDialog(fields("username", email, "password", "pass-word1"));
        SignInTestBase.await("a screen after sign-in", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); // the SDK reports its logout after a delay
            // getNextStartedActivity removes each intent it returns. Any other screen started in
            // the meantime is consumed and skipped, and polling goes on until IsBindWatchActivity
            // appears.
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(IsBindWatchActivity.class.getName());
        });
        // The first_name given at sign-up ("Malee") ends up as the nickName preference.
        assertEquals("Malee", PreferenceUtils.getPreference(app, "nickName", ""));
        assertFalse(((String) PreferenceUtils.getPreference(app, "token", "")).isEmpty());
        assertEquals(true, PreferenceUtils.getPreference(app, "isLogin", false));

        // An account with no mobile number (no trueid section) still signs in to the server.
        String noPhone = "nophone-" + System.nanoTime() % 100000 + "@mail.test";
        // The profile has a profile object but no trueid section. A nanoTime uid keeps each run
        // distinct, and 200 is passed as the second argument.
        activity.onGetInfoSuccess("{\"profile\":{\"first_name\":\"Niran\",\"account_email\":\"" + noPhone
                + "\",\"uid\":\"u" + System.nanoTime() + "\"}}", 200);
        StandInServer server = StandIns.server();
        // Passes only when the server has recorded a member id for the phone-less address.
        SignInTestBase.await("the server sign-in", () -> server.memberId(noPhone) != null);
    }

    @Test
    public void theEmailSignInKeepsTheAccountNameButNoPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginFragment login = new LoginFragment();
        // commitNow attaches the fragment at once, so getView() is not null when the fields are
        // set just below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, login).commitNow();
        ((EditText) login.getView().findViewById(R.id.username_et)).setText("ann@mail.test");
        ((EditText) login.getView().findViewById(R.id.password_et)).setText("pass-word1");
        // Replays a status 0 reply carrying a token and an id, as if the server had accepted the
        // typed credentials.
        login.handleEvent(0, "{\"status\":0,\"data\":{\"token\":\"t1\",\"id\":\"1\"}}");
        assertEquals("ann@mail.test", PreferenceUtils.getPreference(app, "login", ""));
        assertEquals("", PreferenceUtils.getPreference(app, "pwd", ""));
        // The next sign-in screen offers the account name again.
        LoginFragment again = new LoginFragment();
        // A second fragment on the same host reads the saved "login" value back into its username
        // field.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        assertEquals("ann@mail.test", ((EditText) again.getView().findViewById(R.id.username_et)).getText().toString());
    }
}
