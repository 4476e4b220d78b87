/*
 * Drives the sign-in service through three kinds of bad state and checks which callback it
 * reports: a token whose payload was rewritten or that was issued to another client, a session the
 * server has revoked, and a device clock far from the server's time. Each test signs in with the
 * base class helpers, alters the stored token or the server's clock offset, clears the recorded
 * activity calls and then waits for one callback name. forge keeps a token's header and signature
 * and swaps only its payload, so the signature no longer covers the claims. The last test points
 * the time endpoints where nothing answers and checks the fallback value.
 */
package com.vellelia.truelifelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.vellelia.truelifelogin.httpclient.SDKHttpServices;
import com.vellelia.truelifelogin.utils.APIs;
import com.vellelia.truelifelogin.utils.UtilsSDK;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checks the flows rest on: the token's signature, a revoked session, the device's date. */
public class TokenCheckTest extends SignInTestBase {

    /**
     * Splits a compact JWT at its dots and rebuilds it as the old header, the new claims as UTF-8
     * JSON in unpadded base64url (the JWT segment encoding), and the old signature. A string with
     * fewer than two dots throws ArrayIndexOutOfBoundsException.
     */
    private String forge(String jwt, JSONObject claims) {
        String[] parts = jwt.split("\\.");
        return parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8))
                + "." + parts[2];
    }

    @Test
    public void aTokenWithChangedClaimsIsRefused() throws Throwable {
        webSignIn();
        String token = pf.getAccess_token_client();
        // Without its audience the token is refused as invalid; the session stays for the app to retry.
        JSONObject noAudience = claims(token);
        // The two failures take different paths: this one must end in onLoginError with the
        // session kept, while the renamed profile below ends in onRevokeAlready and sign-out.
        noAudience.remove("aud");
        pf.setAccess_token_client(forge(token, noAudience));
        // Cleared before each request so awaitCall and the contains checks see only the callbacks
        // of this request.
        activity.calls.clear();
        service.getLoginInfo();
        awaitCall("onLoginError");
        assertTrue(service.isLogin());
        // A token the service signed for another client is refused the same way.
        pf.setAccess_token_client(passwordGrant("other-app").getString("access_token"));
        activity.calls.clear();
        service.getLoginInfo();
        awaitCall("onLoginError");
        assertFalse(activity.calls.contains("onLoginSuccess"));
        // A changed name fails the signature: the session ends.
        JSONObject renamed = claims(token);
        renamed.getJSONObject("profile").put("first_name", "Mallory");
        pf.setAccess_token_client(forge(token, renamed));
        // The calls are not cleared here, so the assertion below also covers the other-client
        // request above.
        service.getLoginInfo();
        awaitCall("onRevokeAlready");
        assertFalse(activity.calls.contains("onLoginSuccess"));
        assertFalse(service.isLogin());
    }

    @Test
    public void aSessionRevokedAtTheServiceEndsWhenItsRefreshIsRefused() throws Throwable {
        webSignIn();
        // Signed out everywhere from another device: the service revokes this session's tokens.
        assertEquals(200, status(server.base + "/revoke", "", pf.getAccess_token_client()));
        activity.calls.clear();
        // The profile request has to refresh, the refresh is refused, and that refusal must end
        // the session instead of reporting the profile.
        service.getProfileMore();
        awaitCall("onRevokeAlready");
        assertFalse(activity.calls.contains("onGetInfoSuccess"));
        assertFalse(service.isLogin());
    }

    @Test
    public void aDeviceDateFarFromTheServicesTimeOpensTheDateSettings() throws Throwable {
        signUp();
        pf.setLanguage("en");
        // Automatic network time is switched off, and the date alert flag is set, so the date
        // check actually runs.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        pf.setAlertDateTime(true);
        server.clockOffsetMillis = 3600_000L;            // an hour apart: the service's (NTP) time is used
        // Fresh tokens are stored so the login below is valid and only the clock differs.
        UtilsSDK.setPreferenceToken(passwordGrant(CLIENT), activity);
        service.getLoginInfo();
        awaitCall("onLoginSuccess");
        // An hour's difference passes: the login succeeds and no dialog was ever shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        server.clockOffsetMillis = 7 * 3600_000L;        // seven hours apart: the device's date is wrong
        activity.calls.clear();
        service.getLoginInfo();
        // The dialog appears asynchronously, so it is polled for instead of read straight after
        // the call.
        await("date dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts its work; idling the main looper lets the settings intent be
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.calls.contains("onLoginSuccess"));
        // The session stays: the wrong date blocks this login result but does not sign the member
        // out.
        assertTrue(service.isLogin());
    }

    @Test
    public void withNoAnswerFromTheServiceTheTimeIsZeroAndItsErrorIsLookedUp() throws Throwable {
        // These URLs are static and shared by every test in the JVM, so they are saved here and
        // restored in finally even when an assertion fails.
        String timeUrl = APIs.api_server_time, ntpHost = APIs.api_server_ntp;
        try {
            APIs.api_server_time = "https://127.0.0.9:1/time";      // nothing listens there
            // An unreachable time endpoint gives 0 rather than an exception.
            assertEquals(0, new SDKHttpServices(activity).getServerTime());
            APIs.api_server_ntp = "127.0.0.9";
            Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0);
            pf.setAlertDateTime(true);
            // Starts at -1 so that a lookup still running after the 30 second join leaves -1 and
            // fails the assertion, distinct from the expected 0.
            long[] now = {-1};
            Thread t = new Thread(() -> now[0] = UtilsSDK.getBestCurrentTime(activity));
            // A daemon thread cannot keep the JVM alive if the lookup hangs past the join timeout.
            t.setDaemon(true);
            t.start();
            t.join(30_000);
            assertEquals(0, now[0]);
        } finally {
            APIs.api_server_time = timeUrl;
            APIs.api_server_ntp = ntpHost;
        }
        // The error for an unavailable time is not in the service's error file.
        assertEquals("480005", UtilsSDK.findJsonError(activity, "480005").getString("service_code"));
    }
}
