/*
 * Serves as the SDK's client activity in tests and records every listener callback, so a test can
 * wait for a callback by name and read its arguments. Each callback goes through rec, which
 * appends the name to calls and stores the argument array in last under that name.
 */
package com.vellelia.truelifelogin;

import android.app.Activity;

import com.vellelia.truelifelogin.interfaces.LoginServiceListener;
import com.vellelia.truelifelogin.models.Events;
import com.vellelia.truelifelogin.models.Screens;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A plain client activity of the SDK: records each LoginServiceListener callback with its arguments. */
public class ClientActivity extends Activity implements LoginServiceListener {
    /**
     * Kept in arrival order with repeats, so contains only tells whether a callback ever came; a
     * test expecting a second call of the same name clears this list first. Both collections are
     * concurrent, so they can be written and read from different threads.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Overwritten on each call, so it holds only the latest arguments. Primitives are boxed, so an
     * int argument comes back as an Integer.
     */
    final Map<String, Object[]> last = new ConcurrentHashMap<>();

    private void rec(String name, Object... args) {
        calls.add(name);
        last.put(name, args);
    }

    @Override public void onLoginSuccess(String response, int expiresSecond) { rec("onLoginSuccess", response, expiresSecond); }
    @Override public void onLoginError(String response) { rec("onLoginError", response); }
    @Override public void onLogoutRespond(boolean response, String info) { rec("onLogoutRespond", response, info); }
    @Override public void onCanceled() { rec("onCanceled"); }
    @Override public void onRegisterSuccess(String loginCode, String clientId) { rec("onRegisterSuccess", loginCode, clientId); }
    @Override public void onRegisterError(String response) { rec("onRegisterError", response); }
    @Override public void onForgotSuccess(String loginCode, String clientId) { rec("onForgotSuccess", loginCode, clientId); }
    @Override public void onForgotError(String response) { rec("onForgotError", response); }
    @Override public void onGetInfoSuccess(String response, int expiresSecond) { rec("onGetInfoSuccess", response, expiresSecond); }
    @Override public void onGetInfoFailed(String response) { rec("onGetInfoFailed", response); }
    @Override public void onMappingSuccess(String response) { rec("onMappingSuccess", response); }
    @Override public void onMappingFailed(String response) { rec("onMappingFailed", response); }
    @Override public void onMappingAlready(String response) { rec("onMappingAlready", response); }
    @Override public void onRevokeAlready() { rec("onRevokeAlready"); }
    @Override public void onRefreshAccessToken(boolean response) { rec("onRefreshAccessToken", response); }
    @Override public void onRefreshAccessTokenFailed(String response) { rec("onRefreshAccessTokenFailed", response); }
    @Override public void onFindTrueIDApp(boolean isFound) { rec("onFindTrueIDApp", isFound); }
    /**
     * Events and screens are not recorded, so waiting for them by name never succeeds.
     */
    @Override public void onReceivedEvent(Events events) { }
    @Override public void onReceivedScreen(Screens screen) { }
}
