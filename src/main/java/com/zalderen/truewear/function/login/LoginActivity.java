/*
 * Signs the user in through an external login SDK and then against the app server, in a fixed
 * chain of callbacks. loginClick starts the SDK login, or reuses an existing SDK session through
 * getLoginInfo. Either success callback hands the profile to handleProfile, which posts it to
 * "login/truelogin" tagged 0. handleEvent case 0 stores that reply in loginResponse and logs out
 * of the SDK, then onLogoutRespond reads it, saves the user and posts "line/isbindwatch" tagged 1.
 * Case 1 opens MainActivity or IsBindWatchActivity, depending on whether a watch is bound.
 */
package com.zalderen.truewear.function.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.vellelia.truelifelogin.authentication.LoginService;
import com.vellelia.truelifelogin.constants.SDKEnvironment;
import com.vellelia.truelifelogin.interfaces.LoginServiceListener;
import com.vellelia.truelifelogin.models.Events;
import com.vellelia.truelifelogin.models.Screens;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.UserInfoSaver;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.function.IsBindWatchActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginServiceListener {
    private LoginService loginService;
    private ApiClient apiClient;
    private Activity activity;
    /**
     * Carries the server login reply from handleEvent case 0 to onLogoutRespond; it is set only
     * once the server has answered.
     */
    private String loginResponse;

    /* 返回的用户信息解析 */
    private void handleProfile(String response) {
        try {
            // Empty input sends nothing. A missing "profile", or a missing one of its three
            // fields, throws JSONException. That exception is caught, so no login request is made.
            if (TextUtils.isEmpty(response)) return;
            JSONObject jsonObject = new JSONObject(response);
            //用户信息
            JSONObject profileData = jsonObject.getJSONObject("profile");
            String nameStr = "", emailStr = "", uidStr = "";
            if (profileData != null) {
                //注册名称
                nameStr = profileData.getString("first_name");
                //注册邮箱
                emailStr = profileData.getString("account_email");
                //用户ID
                uidStr = profileData.getString("uid");

            }
            // The "trueid" block and its mobile are optional; if either is missing, phone becomes
            // an empty string rather than an error.
            JSONObject trueIdData = jsonObject.optJSONObject("trueid");
            //电话 (not every account has one)
            String phone = trueIdData != null ? trueIdData.optString("mobile") : "";
            //app通知id
            String apnnsID = (String) PreferenceUtils.getPreference(LoginActivity.this, "APPAPNS", "");

            // Gender is always "1" and iosApns always "-". androidApns is the saved APPAPNS value,
            // or "" when none was stored.
            List<Bean> list = new ArrayList<>();
            list.add(new Bean("nickName", nameStr));
            list.add(new Bean("email", emailStr));
            list.add(new Bean("trueid", uidStr));
            list.add(new Bean("gender", "1"));
            list.add(new Bean("iosApns", "-"));
            list.add(new Bean("androidApns", apnnsID));
            Logger.debug("----------------phone: " + phone);
            list.add(new Bean("phone", phone));
            // Joins brand and model with an underscore, e.g. brand "abc" and model "x1" give
            // "abc_x1".
            list.add(new Bean("phoneModel", Build.BRAND + "_" + Build.MODEL));
            list.add(new Bean("phoneOs", "Android"));
            list.add(new Bean("phoneOsVersion", Build.VERSION.RELEASE));
            apiClient.postBeanMap(this, list, "login/truelogin", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证是否绑定手表
     */
    private void checkBindWatch() {
        ArrayList<Bean> list = new ArrayList<>();
        // Posts an empty form; the result arrives in handleEvent case 1.
        apiClient.postBeanForm(this, list, "line/isbindwatch", true, 1);
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // Runtime requests apply from API 23. The two permissions are asked for separately, with
        // request codes 101 and 102.
        if (Build.VERSION.SDK_INT > 22) {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int notificationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
            if (storagePermission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            if (notificationPermission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY}, 102);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        activity = this;
        apiClient = new ApiClient();
        List<String> modes = new ArrayList<>();
        modes.add("public_profile");
        modes.add("email");
        modes.add("mobile");
        modes.add("references");
        // The login SDK receives the requested scopes, a redirect address and the production
        // environment.
        loginService = new LoginService(this, modes, "https://www.google.co.th", SDKEnvironment.PRODUCTION);
        PreferenceUtils.putPreference(activity, "webSocketIsOpen", false);
        initViews();
    }

    /**
     * Time of the last accepted login click in milliseconds. It is 0 until the first click, so
     * that click always passes.
     */
    private long lastClickTime = 0L;

    public void loginClick(View view) throws Throwable {
        long curClickTime = System.currentTimeMillis();
        // Clicks within 1500 ms of the last accepted login are ignored. A click at 10000 ms sets
        // lastClickTime, one at 11000 is dropped and one at 11600 goes through. Only a fresh SDK
        // login updates the time; the getLoginInfo path does not.
        if ((curClickTime - lastClickTime) > 1500) {
            Logger.debug("-----------------language=" + getLanguage());
            if (loginService.isLogin()) {
                loginService.getLoginInfo();
            } else {
                loginService.login(getLanguage(), "0.0", "0.0", true);
                lastClickTime = curClickTime;
            }
        }
    }

    public void registerClick(View view) throws Throwable {
        long curClickTime = System.currentTimeMillis();
        // Shares lastClickTime but never updates it, so registration is held back only for 1.5 s
        // after a started login.
        if ((curClickTime - lastClickTime) > 1500) {
            loginService.register(getLanguage(), "0.0", "0.0", "A", true);
        }
    }

    @Override
    protected void onResume() {
        loginService.onResume();
        super.onResume();
    }

    @Override
    public void initViews() {
        super.initViews();
        this.requestPermissions();
    }

    /* 获取当前使用语言 */
    private String getLanguage() {
        // Returns the app's configured language code, such as "th", which is passed to the SDK
        // login and register calls.
        String language = SApplication.appContext.getResources().getConfiguration().locale.getLanguage();
        Logger.debug(" >>> >>> local language: " + language);
        return language;
    }

    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        switch ((int) params[0]) {
            case 0:
                if (params.length > 1 && params[1] != null && params[1] instanceof String) {
                    loginResponse = params[1].toString();
                    Logger.debug("-----------------data=" + loginResponse);
                    // Logging out of the SDK is what continues the flow; the reply is processed in
                    // onLogoutRespond, not here.
                    loginService.logout();
                }
                break;
            case 1:
                if (params.length > 1 && params[1] != null && params[1] instanceof String) {
                    String response = params[1].toString();
                    Logger.debug("----------------ONE=" + response);
                    try {
                        //判断是否已经绑定手表
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        // Status 0 means a watch is bound. The flag is saved so that GuideActivity
                        // goes straight to MainActivity on the next launch.
                        if (status == 0) {
                            PreferenceUtils.putPreference(activity, "ISBINDWATCH", true);
                            startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        } else {
                            startActivity(new Intent(activity, IsBindWatchActivity.class));
                            activity.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onFindTrueIDApp(boolean response) {
        Logger.debug("---------------------onFindTrueIDApp" + String.valueOf(response));
    }

    @Override
    public void onLoginSuccess(String response, int code) {
        Logger.debug("---------------------onLoginSucces" + response);
        // A null response leaves the screen as it is, with no server request.
        if (response != null) {
            handleProfile(response);
        }
    }

    @Override
    public void onLogoutRespond(boolean response, String info) {
        Logger.debug("---------------------onLogoutRespond=" + info);
        try {
            // Depends on case 0 having stored loginResponse before the logout completes.
            JSONObject jsonObject = new JSONObject(loginResponse);
            int status = jsonObject.optInt("status");
            String msg = jsonObject.optString("msg");
            if (status == 0) {
                // Clearing runs before saveUserInfo, so the user data saved next survives it.
                PreferenceUtils.clearAll(activity);
                UserInfoSaver.saveUserInfo(activity, jsonObject, true);
                checkBindWatch();
            } else {
                ToastUtils.showToast(activity, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginError(String response) {
        // Login errors and cancellation are only logged; the user stays on this screen and can
        // click again.
        Logger.debug("---------------------onLoginError" + response);
    }

    @Override
    public void onCanceled() {
        Logger.debug("---------------------onCanceled");
    }

    @Override
    public void onRegisterSuccess(String accessToken, String refreshToken) {
    }

    @Override
    public void onRegisterError(String response) {

    }

    @Override
    public void onReceivedEvent(Events events) {

    }

    @Override
    public void onReceivedScreen(Screens screen) {

    }

    @Override
    public void onMappingSuccess(String response) {

    }

    @Override
    public void onMappingFailed(String response) {

    }

    @Override
    public void onMappingAlready(String response) {

    }

    @Override
    public void onRevokeAlready() {

    }

    @Override
    public void onGetInfoSuccess(String response, int code) {
        // Reached when loginClick found an existing SDK session; from here it continues exactly as
        // a fresh login does.
        if (response != null) {
            handleProfile(response);
        }
    }

    @Override
    public void onGetInfoFailed(String response) {

    }

    @Override
    public void onForgotError(String response) {
    }

    @Override
    public void onForgotSuccess(String result, String state) {
    }

    @Override
    public void onRefreshAccessToken(boolean response) {
        Logger.debug("---------------------onRefreshAccessToken" + String.valueOf(response));
    }

    @Override
    public void onRefreshAccessTokenFailed(String response) {
    }
}
