/*
 * Walks the blue-flavour account screens against the server from StandIns: sign-up by mailed code,
 * sign-in with a wrong and then the right password, and password reset. tap() clicks a view and
 * polls StandIns.waitFor for the next started activity. open() checks that intent's target and
 * builds that activity from it, so each screen starts with the exact intent the previous one
 * produced. blue() and red() set and restore the static ServerConfig.appVersion around each test.
 */
package com.zalderen.truewear.function.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.function.IsBindWatchActivity;
import com.zalderen.truewear.helper.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInUpActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void blue() {
        ServerConfig.appVersion = ServerConfig.blueFlavor;
    }

    @After
    public void red() {
        ServerConfig.appVersion = ServerConfig.redFlavor;
    }

    /**
     * The id must name an EditText on the activity, or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view and returns the activity the tap starts, once it started one. */
    private Intent tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // The lambda cannot assign a local, so a one-element array holds the last intent the
        // condition polled.
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands out the oldest start not yet taken. An earlier start that
        // was never read would be returned here in place of this tap's.
        StandIns.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails with both class names if the tap opened a different screen than expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Mails a code to the address on the screen and types it in. */
    private static void mailedCode(Activity a, int codeField, String email) throws Exception {
        // Order matters here. Toast T0023 shows that the send has finished, and only then is the
        // server's last code for the address read and typed in.
        a.findViewById(R.id.send_btn).performClick();
        StandIns.waitFor(() -> a.getString(R.string.T0023).equals(ShadowToast.getTextOfLatestToast()), 10);
        type(a, codeField, StandIns.server().lastCode(email));
    }

    private Intent signIn(String email, String password) throws Exception {
        // A fresh SignInUpActivity is used for each call, so no text is left over from an earlier
        // attempt.
        SignInUpActivity in = Robolectric.buildActivity(SignInUpActivity.class).setup().get();
        type(in, R.id.username_et, email);
        type(in, R.id.password_et, password);
        return tap(in, R.id.login_btn);
    }

    @Test
    public void registersByMailedCodeSignsInAndAsksForTheWatch() throws Exception {
        String email = "signup1@mail.test";
        SignInUpActivity in = Robolectric.buildActivity(SignInUpActivity.class).setup().get();
        // RegisterActivity is used for the code step here, and again, opened from its own next
        // button, for the form step.
        RegisterActivity code = open(RegisterActivity.class, tap(in, R.id.login_sign_up_btn));
        type(code, R.id.email_et, email);
        mailedCode(code, R.id.code_et, email);
        RegisterActivity form = open(RegisterActivity.class, tap(code, R.id.next_btn));
        type(form, R.id.username_et, "Ann");
        type(form, R.id.pwd_et, "secret1");
        type(form, R.id.pwd_confirm_Et, "secret1");
        ((RadioButton) form.findViewById(R.id.sex_male)).setChecked(true);
        open(IsBindWatchActivity.class, tap(form, R.id.next_btn));
        // The saved "id" must equal the server's member id for the address, which shows the
        // registration also signed the user in.
        assertEquals(StandIns.server().memberId(email), PreferenceUtils.getPreference(app, "id", ""));
        // the app reads gender 1 as male
        assertEquals(1, StandIns.post("member/userinfo", (String) PreferenceUtils.getPreference(app, "token", "")).getJSONObject("data").getInt("gender"));

        // a wrong password is refused with the server's message; the right one goes on to binding a watch
        in = Robolectric.buildActivity(SignInUpActivity.class).setup().get();
        type(in, R.id.username_et, email);
        type(in, R.id.password_et, "wrong");
        // Clicked directly rather than through tap(), because a refused password starts no
        // activity. The wait is for the server's message as a toast.
        in.findViewById(R.id.login_btn).performClick();
        StandIns.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(IsBindWatchActivity.class.getName(), signIn(email, "secret1").getComponent().getClassName());
        assertEquals(email, PreferenceUtils.getPreference(app, "login", ""));
        assertEquals("", PreferenceUtils.getPreference(app, "pwd", "")); // the password is not kept
    }

    @Test
    public void forgottenPasswordIsReplacedByMailedCode() throws Exception {
        String email = "forgot1@mail.test";
        StandIns.server();
        // The account is made straight through the server's API: send a code, confirm it,
        // register. Status 0 is the success the assertions expect.
        assertEquals(0, StandIns.post("message/send_vcode", null, "email", email).getInt("status"));
        StandIns.post("message/rec_vcode", null, "email", email, "code", StandIns.server().lastCode(email));
        assertEquals(0, StandIns.post("login/register", null, "email", email, "password", "old1", "nickName", "Bo").getInt("status"));

        SignInUpActivity in = Robolectric.buildActivity(SignInUpActivity.class).setup().get();
        // The forgotten-password link opens ForgetPwdActivity.
        ForgetPwdActivity forget = open(ForgetPwdActivity.class, tap(in, R.id.forgetpwd_tv));
        type(forget, R.id.username_et, email);
        // On this screen the mailed code goes into the field whose id is password_et.
        mailedCode(forget, R.id.password_et, email);
        Intent next = tap(forget, R.id.next_btn);
        // The reset screen passes the address on as the "email" extra, so UpdatePasswordActivity
        // knows which account to change.
        assertEquals(email, next.getStringExtra("email"));
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, next);
        type(update, R.id.new_pwd_et, "new1");
        type(update, R.id.confirm_pwd_et, "new1");
        update.findViewById(R.id.update_btn).performClick();
        // Finishing is the sign that the update completed. The toast is checked only after that.
        StandIns.waitFor(update::isFinishing, 10);
        assertEquals(update.getString(R.string.T0142), ShadowToast.getTextOfLatestToast());
        // The new password must lead to some started activity.
        assertNotNull(signIn(email, "new1"));
    }
}
