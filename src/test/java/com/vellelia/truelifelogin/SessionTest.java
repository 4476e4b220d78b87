/*
 * Checks the session lifecycle end to end against the SignInStandIn server: logout revoking
 * tokens, refreshing an expired token on resume, the profile call, picking up a session left by
 * another app, and wallet binding. Most tests start from webSignIn and act through LoginService.
 * They then wait on the recorded callbacks and compare the stored tokens and decoded JWT claims
 * with what the server answers.
 */
package com.vellelia.truelifelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.vellelia.truelifelogin.constants.JWTInvalidCase;
import com.vellelia.truelifelogin.interfaces.TrueIDInterface;
import com.vellelia.truelifelogin.tasks.TaskRefreshToken;
import com.vellelia.truelifelogin.tasks.TaskValidateJWT;
import com.vellelia.truelifelogin.utils.FileSDK;
import com.vellelia.truelifelogin.utils.UtilsSDK;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class SessionTest extends SignInTestBase {

    @Test
    public void logoutRevokesTheTokensAndClearsTheSession() throws Throwable {
        webSignIn();
        String access = pf.getAccess_token_client();
        String refresh = pf.getRefresh_token_client();
        service.logout();
        // Polls the user-info endpoint with the old access token until the server refuses it, so
        // the revocation has reached the server before the callback is checked.
        await("revoked at the service", () -> status(server.base + "/userinfo", "", access) == 401);
        // Advances the main looper's clock by 1.5 s, so messages posted with a delay of up to that
        // long are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        awaitCall("onLogoutRespond");
        assertEquals(true, arg("onLogoutRespond", 0));
        assertFalse(service.isLogin());
        assertEquals("", pf.getAccess_token_client());
        // The old refresh token is refused as well, so it cannot issue a new session.
        assertEquals(401, status(server.base + "/oauth/token", form(fields("grant_type", "refresh_token", "refresh_token", refresh,
                "client_id", CLIENT)), null));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnResume() throws Throwable {
        signUp();
        server.clockOffsetMillis = -2 * 3600_000L;       // a session signed in two hours ago
        JSONObject old = passwordGrant(CLIENT);
        server.clockOffsetMillis = 0;
        // Stores the already expired tokens as the app's session; with a 3600 s lifetime they ran
        // out an hour ago. The offset was reset first, so the refresh is issued at the current
        // time.
        UtilsSDK.setPreferenceToken(old, activity);
        service.onResume();
        awaitCall("onRefreshAccessToken");
        assertEquals(true, arg("onRefreshAccessToken", 0));
        JSONObject fresh = claims(pf.getAccess_token_client());
        // A token issued now lives 3600 s. Requiring more than 3000 s left allows for test time
        // and rules out the old token.
        assertTrue(fresh.getLong("exp") > System.currentTimeMillis() / 1000 + 3000);
        assertEquals(claims(old.getString("access_token")).getString("sub"), fresh.getString("sub"));
        assertNotEquals(old.getString("refresh_token"), pf.getRefresh_token_client());
    }

    /** A screen's context, closed and collected before the task it starts runs. */
    private Context closedScreen(List<WeakReference<Context>> gone) {
        // Wraps the application so the context is a separate object that only the returned
        // reference and the task hold; the list keeps just a weak reference to it.
        Context screen = new ContextWrapper(activity.getApplication());
        gone.add(new WeakReference<>(screen));
        return screen;
    }

    private static void collect(List<WeakReference<Context>> gone) {
        // System.gc is only a request, so it is retried up to 50 times, stopping once every
        // reference is cleared; a context still held afterwards fails the test.
        for (int i = 0; i < 50 && gone.stream().anyMatch(r -> r.get() != null); i++) System.gc();
        for (WeakReference<Context> r : gone) assertNull(r.get());
    }

    @Test
    public void aCheckAndARefreshStartedByAClosedScreenStillReport() throws Throwable {
        webSignIn();
        List<String> results = new ArrayList<>();
        List<WeakReference<Context>> gone = new ArrayList<>();
        TaskValidateJWT check = new TaskValidateJWT(closedScreen(gone)).setValidateJWTListener(new TaskValidateJWT.ValidateJWTListener() {
            @Override public void onSuccess(String jsonProfile) { results.add("valid"); }
            @Override public void onError(String msgErr, JWTInvalidCase eCase) { results.add("invalid " + eCase); }
        });
        TaskRefreshToken refresh = new TaskRefreshToken(closedScreen(gone), pf.getRefresh_token_client(), false)
                .setOnTaskRefreshToken(new TaskRefreshToken.RefreshListener() {
                    @Override public void onSucceed() { results.add("refreshed"); }
                    @Override public void onFailed(String error, boolean isRevoke) { results.add("failed " + error); }
                });
        // Collected before either task runs, so both tasks must finish and report without the
        // screen that created them.
        collect(gone);
        check.execute();
        // The check runs alone first, so results holds "valid" before the refresh starts, which
        // fixes the order of the two entries.
        await("check", () -> results.size() == 1);
        refresh.taskExecute();
        await("refresh", () -> results.size() == 2);
        assertEquals(List.of("valid", "refreshed"), results);
    }

    @Test
    public void getProfileMoreReadsTheUserInfo() throws Throwable {
        webSignIn();
        service.getProfileMore();
        awaitCall("onGetInfoSuccess");
        JSONObject info = new JSONObject((String) arg("onGetInfoSuccess", 0));
        assertEquals(email, info.getJSONObject("profile").getString("account_email"));
        assertEquals(mobile, info.getJSONObject("trueid").getString("mobile"));
        // The second argument is the token lifetime, matching the 3600 s the server is set to
        // issue.
        assertEquals(3600, arg("onGetInfoSuccess", 1));
    }

    @Test
    public void onResumeSignsInWithAnotherAppsSharedSession() throws Throwable {
        signUp();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A root session (here one signed in for another client) was left in the token file, which is kept in
        // the app's own files.
        JSONObject other = passwordGrant("other-app");
        pf.setAccess_token_root(other.getString("root_access_token"));
        pf.setRefresh_token_root(other.getString("root_refresh_token"));
        FileSDK.Companion.writeFileToken(activity, FileSDK.getFileToken(activity));
        assertTrue(FileSDK.getFileToken(activity).getPath().startsWith(activity.getFilesDir().getPath() + "/"));
        // Blanking the preference copies leaves the file as the only place this test put the root
        // session; the first-install flag is set before onResume.
        pf.setAccess_token_root("");
        pf.setRefresh_token_root("");
        pf.setIsFirstInstall(true);
        service.onResume();
        awaitCall("onLoginSuccess");
        // A refresh callback must have come too, not only the sign-in.
        assertTrue(activity.calls.contains("onRefreshAccessToken"));
        JSONObject info = new JSONObject((String) arg("onLoginSuccess", 0));
        // aud names this app, not other-app, so the shared session was turned into one for this
        // client.
        assertEquals(CLIENT, info.getString("aud"));
        assertEquals(email, info.getJSONObject("profile").getString("account_email"));
        assertTrue(service.isLogin());
    }

    @Test
    public void walletBindingRefreshesTheTokenOnlyOnceTheBillingSideBinds() throws Throwable {
        webSignIn();
        String before = pf.getAccess_token_client();
        List<String> results = new ArrayList<>();
        TrueIDInterface.BindingTrueMoneyListener listener = new TrueIDInterface.BindingTrueMoneyListener() {
            @Override public void onBindingSuccess(String accessToken) { results.add("ok " + accessToken); }
            @Override public void onBindingError(String error) { results.add("error " + error); }
        };
        service.bindingTrueMoney(activity, "LOYALTY-7", listener);
        // Before the server marks the wallet bound, the call still succeeds but returns the
        // current token unchanged, with no wallet_binding claim.
        await("not bound", () -> results.size() == 1);
        assertEquals("ok " + before, results.get(0));
        assertFalse(claims(before).getJSONObject("trueid").has("wallet_binding"));

        server.setWalletBound(email, true);
        service.bindingTrueMoney(activity, "LOYALTY-7", listener);
        await("bound", () -> results.size() == 2);
        // Drops the "ok " prefix, leaving the token the listener received.
        String after = results.get(1).substring(3);
        assertNotEquals(before, after);
        assertEquals(pf.getAccess_token_client(), after);
        assertEquals("LOYALTY-7", claims(after).getJSONObject("trueid").getString("wallet_binding"));
    }
}
