/*
 * Client calls go through here to ServiceSettings, after first writing the settings they need into
 * the shared preferences file. Construction writes the client settings through the static
 * bindClient before the superclass receives them. It also keeps its own PreferencesTrueID handle
 * for values written later. login and register first store the language, location and auto-login
 * flag with bindRequest, then call the superclass action, so those values are already stored when
 * it runs. The remaining public methods pass straight through to the superclass.
 */
package com.vellelia.truelifelogin.authentication;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vellelia.truelifelogin.constants.ResourceString;
import com.vellelia.truelifelogin.constants.SDKEnvironment;
import com.vellelia.truelifelogin.interfaces.ActionProcessListener;
import com.vellelia.truelifelogin.interfaces.LoginServiceListener;
import com.vellelia.truelifelogin.interfaces.QRScanListener;
import com.vellelia.truelifelogin.interfaces.TrueIDInterface;
import com.vellelia.truelifelogin.interfaces.VerifyListener;
import com.vellelia.truelifelogin.utils.PreferencesTrueID;
import com.vellelia.truelifelogin.utils.UtilsSDK;

import java.util.List;

/**
 * The SDK's entry point. The activity that creates it receives the results as its
 * LoginServiceListener. The constructor stores the client settings (the app's string resources
 * named in ResourceString, the scopes, the redirect URL, the environment and the device) and
 * starts loading the service configuration.
 */
public class LoginService extends ServiceSettings {

    /**
     * A second handle on the same preferences file as the one given to the superclass; bindRequest
     * and register write through it.
     */
    private final PreferencesTrueID pf;

    public LoginService(Activity activity, List<String> scopes, String redirectUrl, SDKEnvironment environment) {
        // The activity must implement LoginServiceListener, or this cast throws ClassCastException
        // and no service is built. bindClient is static so that it can run inside the super(...)
        // argument list, before the instance exists.
        super(activity, bindClient(activity, scopes, redirectUrl, environment), (LoginServiceListener) activity);
        pf = new PreferencesTrueID(activity);
    }

    /**
     * Each setter applies on its own, and SharedPreferences updates its in-memory copy at once.
     * Reads through any instance therefore see these values as soon as this returns.
     */
    private static PreferencesTrueID bindClient(Activity activity, List<String> scopes, String redirectUrl, SDKEnvironment environment) {
        PreferencesTrueID pf = new PreferencesTrueID(activity);
        pf.setEnvironment(environment.getValue());
        // Scopes are stored comma-joined with no spaces, so [profile, email] becomes
        // "profile,email"; an empty list stores "".
        pf.setScope(TextUtils.join(",", scopes));
        pf.setReDirectUrl(redirectUrl);
        // A string the app does not define is stored as "" rather than failing construction.
        pf.setClient_id(appString(activity, ResourceString.clientId));
        pf.setClient_flow(appString(activity, ResourceString.clientFlow));
        pf.setClient_scheme_for_sdk(appString(activity, ResourceString.clientSchemeForSdk));
        pf.setClient_class(activity.getClass().getName());
        pf.setPackage_name(activity.getPackageName());
        pf.setAndroid_id(UtilsSDK.getDeviceId(activity));
        pf.setAndroid_model(Build.MODEL);
        pf.setIp_address(UtilsSDK.getIPAddress());
        return pf;
    }

    /** The app's string resource of that name, "" when the app has none. */
    private static String appString(Context context, String name) {
        // getIdentifier returns 0 when the app's package has no string resource of that name,
        // which is the case tested next.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * These values stay in preferences after the call, so a later request sees them until they are
     * overwritten.
     */
    private void bindRequest(String language, String latitude, String longitude, boolean isAutoLogin) {
        pf.setLanguage(language);
        // Plain concatenation: "13.7" and "100.5" give "13.7,100.5", and a null argument is
        // written as the text null.
        pf.setLocation(latitude + "," + longitude);
        pf.setAutoLogin(isAutoLogin);
    }

    /** True when the four session tokens are stored. */
    public boolean isLogin() {
        return !isEmptyToken();
    }

    /** Signs in through the web page (or loads the profile when a session is stored). */
    public void login(String language, String latitude, String longitude, boolean isAutoLogin) throws Throwable {
        // The request values must be stored before the superclass login runs.
        bindRequest(language, latitude, longitude, isAutoLogin);
        login();
    }

    /** Opens the sign-up page with the given flow. */
    public void register(String language, String latitude, String longitude, String flow, boolean isAutoLogin) throws Throwable {
        bindRequest(language, latitude, longitude, isAutoLogin);
        // Overwrites the flow that bindClient read from the app resource. It stays in effect for
        // later calls until a new LoginService rewrites it.
        pf.setClient_flow(flow);
        register();
    }

    /** Checks the stored session and reports its profile through onLoginSuccess. */
    public void getLoginInfo() {
        getLoginInfo(false, true, "");
    }

    /**
     * This and every override below only pass through to ServiceSettings, with no added behaviour.
     */
    @Override
    public void logout() {
        super.logout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void recovery() throws Throwable {
        super.recovery();
    }

    @Override
    public void verifyThaiId() throws Throwable {
        super.verifyThaiId();
    }

    @Override
    public void getProfileMore() {
        super.getProfileMore();
    }

    @Override
    public void selfVerify(VerifyListener verifyListener) {
        super.selfVerify(verifyListener);
    }

    @Override
    public void openQRScanner(QRScanListener listener) {
        super.openQRScanner(listener);
    }

    @Override
    public void openQRGeneral(TrueIDInterface.QRGeneralListener listener) {
        super.openQRGeneral(listener);
    }

    @Override
    public void loginNative() {
        super.loginNative();
    }

    @Override
    public void FindTrueIDApp() {
        super.FindTrueIDApp();
    }

    @Override
    public void callTrueIDApp() {
        super.callTrueIDApp();
    }

    @Override
    public void setActionProcessListener(ActionProcessListener listener) {
        super.setActionProcessListener(listener);
    }

    @Override
    public void bindingTrueMoney(Context context, String loyaltyID, TrueIDInterface.BindingTrueMoneyListener bindingTMNCallback) {
        super.bindingTrueMoney(context, loyaltyID, bindingTMNCallback);
    }
}
