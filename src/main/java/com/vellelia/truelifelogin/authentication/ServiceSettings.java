/*
 * Runs a sign-in session on behalf of the host activity. Config loading starts at construction,
 * and later requests (login, register, recovery, verification) either open a web dialog or go
 * straight to a token check, depending on config and token state. Most server calls first run a
 * JWT validation task, and its error case decides whether to clear the session, refresh the client
 * token, open the date settings or report a failure. refreshAccessTokenClient is the shared
 * recovery path, and its string case key decides which flow resumes after the refresh. Results go
 * back through LoginServiceListener, an optional VerifyListener and ActionProcessListener, and
 * each session wipe here passes through clearSession, which also fires onFinish(true).
 */
package com.vellelia.truelifelogin.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.vellelia.truelifelogin.R;
import com.vellelia.truelifelogin.activities.QRGeneralActivity;
import com.vellelia.truelifelogin.activities.QRScannerActivity;
import com.vellelia.truelifelogin.constants.ClearSession;
import com.vellelia.truelifelogin.constants.JWTInvalidCase;
import com.vellelia.truelifelogin.constants.KeyRefreshToken;
import com.vellelia.truelifelogin.constants.KeyVerification;
import com.vellelia.truelifelogin.constants.MappingCase;
import com.vellelia.truelifelogin.dialogs.DialogTermAndCondition;
import com.vellelia.truelifelogin.dialogs.DialogVerification;
import com.vellelia.truelifelogin.dialogs.DialogVerificationNative;
import com.vellelia.truelifelogin.httpclient.Validate;
import com.vellelia.truelifelogin.interfaces.ActionProcessListener;
import com.vellelia.truelifelogin.interfaces.LoginServiceListener;
import com.vellelia.truelifelogin.interfaces.QRScanListener;
import com.vellelia.truelifelogin.interfaces.TrueIDInterface;
import com.vellelia.truelifelogin.interfaces.VerifyListener;
import com.vellelia.truelifelogin.internal.ValidateJwtToken;
import com.vellelia.truelifelogin.tasks.APIServices;
import com.vellelia.truelifelogin.tasks.TaskBindingTrueMoney;
import com.vellelia.truelifelogin.tasks.TaskConfigsDefault;
import com.vellelia.truelifelogin.tasks.TaskConfigsDefaultUrl;
import com.vellelia.truelifelogin.tasks.TaskInfoServer;
import com.vellelia.truelifelogin.tasks.TaskLogout;
import com.vellelia.truelifelogin.tasks.TaskRefreshToken;
import com.vellelia.truelifelogin.tasks.TaskValidateJWT;
import com.vellelia.truelifelogin.utils.AAAFirebaseConfigs;
import com.vellelia.truelifelogin.utils.AAATracking;
import com.vellelia.truelifelogin.utils.APIs;
import com.vellelia.truelifelogin.utils.FileSDK;
import com.vellelia.truelifelogin.utils.Logcat;
import com.vellelia.truelifelogin.utils.PreferencesTrueID;
import com.vellelia.truelifelogin.utils.TrackingService;
import com.vellelia.truelifelogin.utils.UtilsSDK;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSettings {

    private String TAG = ServiceSettings.class.getSimpleName();
    /**
     * Stays null until the configs task started by the constructor reports back, and that task may
     * report null. isLoadConfigsComplete treats a null value as a reason to load the configs again
     * together with the URL.
     */
    private TrackingService ga;
    private Activity activity;
    private PreferencesTrueID pf;
    /**
     * Set only by selfVerify. The refresh callbacks for CASE_GET_ACCESS_TOKEN read this field when
     * they fire, so a later selfVerify call changes which listener a pending refresh reports to.
     */
    private VerifyListener verifyListener;
    private LoginServiceListener listener;
    /**
     * Optional. callActionListenerOnFinish skips the call while this is null, so any onFinish
     * result produced before setActionProcessListener is called is dropped rather than queued.
     */
    private ActionProcessListener actionListener;

    /**
     * Config loading is asynchronous, so a login or register call made right after construction
     * can still see the tracking field as null and take the exeLoadConfigsWithUrl path.
     */
    protected ServiceSettings(Activity activity, PreferencesTrueID pf, LoginServiceListener listener) {
        this.activity = activity;
        this.pf = pf;
        this.listener = listener;

        exeLoadConfigs();
    }

    /**
     * Delegates to checkLogin, which the web dialog's checkAuth callback also re-enters.
     */
    protected void login() throws Throwable {
        checkLogin();
    }

    /**
     * The server logout runs only with internet access and only after the JWT validates; a
     * validation error is ignored. The local clear below is posted regardless, so the listener
     * gets onLogoutRespond(true, null) even when the server call never ran or has not finished.
     */
    protected void logout() {
        if (Validate.hasInternetAccess(activity)) {
            TaskValidateJWT validate = new TaskValidateJWT(activity);
            validate.setValidateJWTListener(new TaskValidateJWT.ValidateJWTListener() {
                @Override
                public void onSuccess(@Nullable String info) {

                    callServerLogout(pf);
                }

                @Override
                public void onError(@Nullable String error, @NotNull JWTInvalidCase caseJWT) {

                }
            });
            validate.execute();
        }

        // A Handler built with no arguments binds to the calling thread's Looper, so logout has to
        // be called on a thread that has one. The 1500 ms delay gives the logout task time to
        // start before the stored session is wiped.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clearSession(ClearSession.LOGOUT, null);
            }
        }, 1500);
    }

    protected void register() throws Throwable {
        // Proceeds only when isConfigLoading returns true. It then opens the sign-up page with the
        // query built from the stored preferences, otherwise onRegisterError receives the error
        // object for code 480002.
        if (AAAFirebaseConfigs.isConfigLoading(activity)) {

            String query = APIServices.INSTANCE.getQueryRegister(pf);
            isLoadConfigsComplete(APIs.web_signup_url, KeyVerification.caseSignUp, query);
        } else {

            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480002");
            listener.onRegisterError(jsonObject.toString());
        }
    }

    /**
     * Results go to the listener passed in here, not to the service listener held by this class.
     */
    void openQRGeneral(TrueIDInterface.QRGeneralListener listener) {
        QRGeneralActivity.openCamera(activity, listener);
    }

    /**
     * SSO :: on Resume Activity
     */
    void onResume() {
        // Without external-storage write permission the token file is not used, so only this
        // app's own tokens are checked.
        if (!UtilsSDK.isWriteExternalPermission(activity)) {
            onResumeSelf();
        } else {
            // All stored values are read up front. The branches below compare the shared file's
            // root refresh token against root_refresh_token, and use the client tokens and cached
            // expiry to decide between refreshing and finishing.
            String root_access_token = pf.getAccess_token_root();
            String root_refresh_token = pf.getRefresh_token_root();

            String client_access_token = pf.getAccess_token_client();
            String client_refresh_token = pf.getRefresh_token_client();

            String appName = pf.getPackage_name();
            long timestamp_expires = pf.getCache_timestamp();
            boolean isFirstInstall = pf.getIsFirstInstall();

            // Only the size of this list is used, in the deletion check below.
            ArrayList<String> packages = FileSDK.getFilesDirectory(activity);

            File fPath = FileSDK.getFilePath(activity, appName);
            File fToken = FileSDK.getFileToken(activity);

            // Runs only while isFirstInstall is still false, which in practice means the first
            // resume after install or after preferences were cleared. It drops the token
            // file when this app's own path file already exists, or when no other app has
            // registered a path file. Either way no stale shared session is picked up.
            if ((!isFirstInstall && fPath.exists() && fToken.exists()) ||
                    (!isFirstInstall && !fPath.exists() && fToken.exists() && packages.size() == 0)) {
                Logcat.e(TAG, "SSO Case : this " + appName + " deleted file root token. because all application deleted");
                FileSDK.deleteFile(fToken);
            }

            // Setting the flag here means the deletion check above and this path-file write happen
            // only while the flag is still false. Once it is stored as true, later resumes skip
            // both.
            if (!isFirstInstall) {
                pf.setIsFirstInstall(true);
                FileSDK.writeFile(activity, fPath);
            }

            // A non-empty root access token that has no dot, or that contains the fixed marker
            // substring, counts as old-format. It is blanked and the root refresh token is used
            // with CASE_OLD_VERSION. That case falls to the default success branch
            // (onRefreshAccessToken(true), then getLoginInfo(true, ...)), and the shared file is
            // not consulted on this resume.
            if (!root_access_token.isEmpty() && (!root_access_token.contains(".") || root_access_token.contains("aHY0dGs"))) {
                Logcat.i(TAG, "SSO Case : this " + appName + " goto refresh token. because update from SDK version 3");
                pf.setAccess_token_root("");
                refreshAccessTokenClient(root_refresh_token, true, KeyRefreshToken.CASE_OLD_VERSION);
            } else if (fToken.exists()) {
                try {

                    // A value of 0 opens the date settings but does not stop the method. With 0
                    // the expiry comparison below fails for any non-negative cached expiry, so the
                    // token is treated as still valid.
                    long timestamp_current = UtilsSDK.getBestCurrentTime(activity);

                    if (timestamp_current == 0L) {
                        JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480005");
                        UtilsSDK.openDateSetting(activity, jsonObject);
                    }

                    // The file must hold JSON with a root_refresh_token key. A missing key or bad
                    // JSON throws JSONException, which is only logged, so neither the listener nor
                    // onFinish hears anything on that resume.
                    String read_token = FileSDK.readFile(activity, fToken);
                    JSONObject json = new JSONObject(read_token);

                    String token_root = json.getString("root_refresh_token");
                    // The checks run in order: an empty client token adopts the shared root token,
                    // then a shared root token that differs from the stored one forces a refresh,
                    // then expiry. For example, stored root "A", file root "B" and a client token
                    // present give a CASE_RESET_PASSWORD refresh using "B".
                    if (client_access_token.isEmpty()) {
                        Logcat.i(TAG, "SSO Case : this " + appName + " auto refresh token because. other application is login");
                        refreshAccessTokenClient(token_root, true, KeyRefreshToken.CASE_SINGLE_SIGN_ON);
                    } else if (!token_root.equals(root_refresh_token)) {
                        Logcat.i(TAG, "SSO Case : this " + appName + " refresh token with case other application forgot password or change user");
                        refreshAccessTokenClient(token_root, true, KeyRefreshToken.CASE_RESET_PASSWORD);
                    } else if (timestamp_current > timestamp_expires) {
                        Logcat.i(TAG, "SSO Case : this " + appName + " has been auto refresh token with over timestamp");
                        // Only this branch refreshes with the app's own client refresh token and
                        // isAutoRefresh false; the two branches above pass the shared root token
                        // with true.
                        refreshAccessTokenClient(client_refresh_token, false, KeyRefreshToken.CASE_EXPIRE);
                    } else {
                        Logcat.i(TAG, "SSO Case : this " + appName + " token it have availability");
                        callActionListenerOnFinish(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.e(TAG, e.toString());
                }
            } else {
                // With no token file, a client token that is still present means the session was
                // cleared (the file goes with it), so the local session is revoked.
                if (client_access_token.isEmpty()) {
                    Logcat.i(TAG, "SSO Case : this " + appName + " access token client is empty");
                    callActionListenerOnFinish(true);
                } else {
                    Logcat.i(TAG, "SSO Case : this " + appName + " auto logout because other application logout");
                    new AAATracking(ga, listener).event("Logout", true);
                    clearSession(ClearSession.REVOKE, null);
                }
            }
        }
    }

    /**
     * Only :: on Resume Activity
     */
    void onResumeSelf() {
        // Applies the same rules as the file branch of onResume, but with no shared file. An empty
        // client token finishes with true, a current time past the cached expiry (say expiry 1000,
        // now 1200) refreshes with CASE_EXPIRE, and anything else finishes with true.
        String access_token = pf.getAccess_token_client();
        String refresh_token = pf.getRefresh_token_client();
        String appName = pf.getPackage_name();
        long timestamp_expires = pf.getCache_timestamp();
        long timestamp_current = UtilsSDK.getBestCurrentTime(activity);

        // As in onResume, the date-settings screen opens but execution continues, so a 0 clock
        // falls through to the token checks below.
        if (timestamp_current == 0L) {
            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480005");
            UtilsSDK.openDateSetting(activity, jsonObject);
        }

        if (access_token.isEmpty()) {
            Logcat.i(TAG, "Self Case : this " + appName + " access token client is empty");
            callActionListenerOnFinish(true);
        } else if (timestamp_current > timestamp_expires) {
            Logcat.i(TAG, "Self Case : this " + appName + " has been auto refresh token with over timestamp");
            refreshAccessTokenClient(refresh_token, false, KeyRefreshToken.CASE_EXPIRE);
        } else {
            Logcat.i(TAG, "Self Case : this " + appName + " token it have availability");
            callActionListenerOnFinish(true);
        }
    }

    /**
     * Uses the same config gate as register, but reports the gate failure through onForgotError.
     */
    void recovery() throws Throwable {

        if (AAAFirebaseConfigs.isConfigLoading(activity)) {

            String query = APIServices.INSTANCE.getQueryRecovery(pf);
            isLoadConfigsComplete(APIs.web_recovery_url, KeyVerification.caseRecovery, query);
        } else {

            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480002");
            listener.onForgotError(jsonObject.toString());
        }
    }

    /**
     * On a valid JWT this fetches the extended profile. An EXPIRE result refreshes with
     * CASE_INFO_MORE, whose success handler calls getAccessInfoServer, so the profile request
     * resumes after the refresh.
     */
    void getProfileMore() {
        if (!Validate.hasInternetAccess(activity)) {
            UtilsSDK.openInternetDialog(activity, pf.getLanguage());
        } else {

            TaskValidateJWT validate = new TaskValidateJWT(activity);
            validate.setValidateJWTListener(new TaskValidateJWT.ValidateJWTListener() {
                @Override
                public void onSuccess(@Nullable String info) {

                    getAccessInfoServer();
                }

                @Override
                public void onError(@Nullable String error, @NotNull JWTInvalidCase caseJWT) {

                    Logcat.w(TAG, "JWT getProfileMore() failed");
                    // DATE_TIME only opens the date settings and sends no listener callback. Every
                    // other unlisted case reports onGetInfoFailed.
                    switch (caseJWT) {
                        case REVOKE:
                            clearSession(ClearSession.REVOKE, error);
                            new AAATracking(ga, listener).event("Get_Profile_More", false);
                            break;
                        case EXPIRE:
                            String client_refresh_token = pf.getRefresh_token_client();
                            refreshAccessTokenClient(client_refresh_token, false, KeyRefreshToken.CASE_INFO_MORE);
                            break;
                        case DATE_TIME:
                            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480005");
                            UtilsSDK.openDateSetting(activity, jsonObject);
                            break;
                        default:
                            listener.onGetInfoFailed(error);
                            new AAATracking(ga, listener).event("Get_Profile_More", false);
                            break;
                    }
                }
            });
            validate.execute();
        }
    }

    void selfVerify(VerifyListener verifyListener) {
        // Stored in the field so the refresh path for CASE_GET_ACCESS_TOKEN can report to the same
        // listener. The callbacks below use the parameter directly.
        this.verifyListener = verifyListener;
        if (!Validate.hasInternetAccess(activity)) {
            UtilsSDK.openInternetDialog(activity, pf.getLanguage());
        } else {

            TaskValidateJWT validate = new TaskValidateJWT(activity);
            validate.setValidateJWTListener(new TaskValidateJWT.ValidateJWTListener() {
                @Override
                public void onSuccess(@Nullable String info) {

                    // Success hands back the client access token currently held in preferences,
                    // not anything taken from the validation result.
                    verifyListener.onVerifySuccess(pf.getAccess_token_client());
                }

                @Override
                public void onError(@Nullable String error, @NotNull JWTInvalidCase caseJWT) {

                    Logcat.w(TAG, "JWT selfVerify() failed");
                    switch (caseJWT) {
                        case REVOKE:
                            clearSession(ClearSession.REVOKE, error);
                            break;
                        case EXPIRE:
                            String client_refresh_token = pf.getRefresh_token_client();
                            refreshAccessTokenClient(client_refresh_token, false, KeyRefreshToken.CASE_GET_ACCESS_TOKEN);
                            break;
                        case DATE_TIME:
                            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480005");
                            UtilsSDK.openDateSetting(activity, jsonObject);
                            break;
                        // NONE and any other unlisted case report onVerifyFailed with the
                        // validation error.
                        case NONE:
                        default:
                            verifyListener.onVerifyFailed(error);
                            break;
                    }
                }
            });
            validate.execute();
        }
    }

    void verifyThaiId() throws Throwable {

        // Uses the same config gate as register. The gate failure is reported through
        // onMappingFailed with the error object's JSON text.
        if (AAAFirebaseConfigs.isConfigLoading(activity)) {

            String query = APIServices.INSTANCE.getQueryVerify(pf);
            isLoadConfigsComplete(APIs.web_verify_thaiid_url, KeyVerification.caseVerify, query);

        } else {

            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480002");
            listener.onMappingFailed(jsonObject.toString());
        }
    }

    void openQRScanner(QRScanListener listener) {
        // Passes both the scan listener and the service listener, so the scanner can report to
        // either one.
        QRScannerActivity.openCamera(activity, listener, this.listener);
    }

    /**
     * The dialog's getInfo callback loads the profile with fireAction false, so a NONE or REVOKE
     * validation error ends in clearSession with ERROR. The enableService callback does nothing.
     */
    void loginNative() {
        new AAATracking(ga, listener).screen(activity, "LOGIN_NATIVE");

        DialogVerificationNative dialogVerificationNative = new DialogVerificationNative(activity, ga, pf);
        dialogVerificationNative.setOnDialogVerificationNative(listener, new DialogVerificationNative.OnDialogVerificationNative() {
            @Override
            public void getInfo() {
                getLoginInfo(false, false, "");
            }

            @Override
            public void enableService() {
            }
        });
        dialogVerificationNative.opened();
    }

    /**
     * Presence of the companion app is judged only by whether the package manager returns a launch
     * intent for APIs.ACCOUNT_TYPE. With no listener the result is only logged.
     */
    void FindTrueIDApp() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(APIs.ACCOUNT_TYPE);

        boolean isFound = (null != intent);

        if (listener != null) {
            this.listener.onFindTrueIDApp(isFound);
        } else {
            Logcat.i(TAG, activity.getString(R.string.trueid_error_implement, pf.getClient_class(), "onFindTrueIDApp()"));
        }
    }

    /**
     * Uses the same launch-intent test as FindTrueIDApp. If the app is installed it opens a deep
     * link carrying the client scheme; otherwise it shows the store dialog for that package.
     */
    void callTrueIDApp() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(APIs.ACCOUNT_TYPE);

        boolean isFound = (null != intent);

        if (isFound) {
            String url = "trueid://?referral=" + pf.getClient_scheme_for_sdk();
            UtilsSDK.openIntentActionView(activity, url);
        } else {
            String url = "market://details?id=" + APIs.ACCOUNT_TYPE;
            UtilsSDK.openStoreDialog(activity, url);
        }
    }

    void setActionProcessListener(ActionProcessListener listener) {
        actionListener = listener;
    }

    /**
     * Validates the token through check() before binding. On revoke it clears the session and
     * never calls the binding callback, and errors reach the callback only when it is non-null.
     */
    void bindingTrueMoney(@NotNull Context context, @NotNull String LoyaltyID, final TrueIDInterface.BindingTrueMoneyListener bindingTMNCallback) {
        ValidateJwtToken validateJwtToken = new ValidateJwtToken(context);
        validateJwtToken.setValidateJwtTokenListener(new ValidateJwtToken.ValidateJwtTokenListener() {
            @Override
            public void onSuccess(@Nullable String response) {
                bindingTrueWallet(context, LoyaltyID, bindingTMNCallback);
            }

            @Override
            public void onError(@Nullable String error) {
                if (bindingTMNCallback != null) {
                    bindingTMNCallback.onBindingError(error);
                }
            }

            @Override
            public void onRevoke() {
                clearSession(ClearSession.REVOKE, null);
            }
        }).check();
    }

    /**
     * isRefreshToken marks a resume after a refresh, so onFinish(true) fires before
     * onLoginSuccess. fireAction picks how NONE and REVOKE errors are reported; all calls in this
     * class pass false. A non-empty third argument is merged into the profile JSON.
     */
    void getLoginInfo(final boolean isRefreshToken, final boolean fireAction, final String truemoney) {
        if (!Validate.hasInternetAccess(activity)) {
            UtilsSDK.openInternetDialog(activity, pf.getLanguage());
        } else {

            TaskValidateJWT validate = new TaskValidateJWT(activity);
            validate.setValidateJWTListener(new TaskValidateJWT.ValidateJWTListener() {
                @Override
                public void onSuccess(@Nullable String info) {

                    if (isRefreshToken) {
                        callActionListenerOnFinish(true);
                    }

                    // If info does not parse as JSON, the exception is only logged and the
                    // original info string is passed on unchanged.
                    if (!truemoney.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            jsonObject.put("truemoney", truemoney);
                            info = jsonObject.toString();
                        } catch (JSONException e) {
                            Logcat.e(TAG, "JSONException : " + e);
                            e.printStackTrace();
                        }
                    }
                    listener.onLoginSuccess(info, pf.getToken_expires_second());
                    new AAATracking(ga, listener).event("Get_Profile", true);
                }

                @Override
                public void onError(@Nullable String error, @NotNull JWTInvalidCase caseJWT) {

                    Logcat.w(TAG, "JWT getLoginInfo() onFailed >> " + caseJWT.name() + "\n" + error);
                    // With fireAction false, NONE and REVOKE both end in clearSession(ERROR),
                    // which calls onLoginError and then onFinish(true). After a refresh, REVOKE
                    // therefore sends onFinish(false) followed by onFinish(true). EXPIRE refreshes
                    // with CASE_INFO, whose default success branch calls back here with
                    // isRefreshToken true. DATE_TIME sends no callback, and there is no default
                    // branch.
                    switch (caseJWT) {
                        case NONE:
                            if (fireAction) {
                                new AAATracking(ga, listener).event("Get_Profile", false);
                                listener.onLoginError(error);
                            } else {
                                clearSession(ClearSession.ERROR, error);
                            }
                            break;
                        case REVOKE:
                            new AAATracking(ga, listener).event("Get_Profile", false);
                            if (fireAction) {
                                clearSession(ClearSession.REVOKE, error);
                            } else {
                                if (isRefreshToken) {
                                    callActionListenerOnFinish(false);
                                }
                                clearSession(ClearSession.ERROR, error);
                            }
                            break;
                        case EXPIRE:
                            String client_refresh_token = pf.getRefresh_token_client();
                            refreshAccessTokenClient(client_refresh_token, false, KeyRefreshToken.CASE_INFO);
                            break;
                        case DATE_TIME:
                            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480005");
                            UtilsSDK.openDateSetting(activity, jsonObject);
                            break;
                    }
                }
            });
            validate.execute();
        }
    }

    private void callServerLogout(PreferencesTrueID pf) {
        new TaskLogout(activity, pf).execute();
    }

    /**
     * With no action listener set, the status is silently dropped.
     */
    private void callActionListenerOnFinish(boolean status) {
        if (actionListener != null) {
            Logcat.d(TAG, "Action Listener > onFinish : " + status);
            actionListener.onFinish(status);
        }
    }

    /**
     * Returns true if any one of the four tokens is empty. For example, an empty root access token
     * with the other three set still returns true, which sends checkLogin to the web sign-in page.
     */
    boolean isEmptyToken() {
        return (pf.getAccess_token_root().isEmpty()
                || pf.getRefresh_token_root().isEmpty()
                || pf.getAccess_token_client().isEmpty()
                || pf.getRefresh_token_client().isEmpty());
    }

    private void isLoadConfigsComplete(String web, String nameCase, String appendQuery) {
        // Cookies are cleared first so the web page does not start with cookies from an earlier
        // session.
        UtilsSDK.clearCookie(activity.getApplicationContext());
        // The page opens directly only when both the URL and the tracking field are non-null.
        // Otherwise, for example right after construction while the tracking field is still null,
        // the configs are reloaded with the case name and the query, and that task supplies the
        // URL.
        if (web != null && ga != null) {

            String url = web + appendQuery;
            openWebDialog(url);
        } else {

            exeLoadConfigsWithUrl(nameCase, appendQuery);
        }
    }

    private void openWebDialog(String url) {
        if (!Validate.hasInternetAccess(activity)) {
            UtilsSDK.openInternetDialog(activity, pf.getLanguage());
        } else {
            // A finishing activity or a null URL only logs a warning, and no listener is told.
            if (activity.isFinishing() || url == null) {
                Logcat.w(TAG, "activity is finish or url is null, please try again");
            } else {
                DialogVerification dialogVerification = new DialogVerification(activity, ga, url, pf);
                // Each dialog callback routes back into this class: profile load, native login, a
                // CASE_MAPPING refresh, the terms dialog, and checkLogin again.
                dialogVerification.setOnDialogVerification(listener, new DialogVerification.OnDialogVerification() {
                    @Override
                    public void getInfo(@NotNull String truemoney) {
                        // The value from the dialog goes into getLoginInfo, where a non-empty
                        // value is merged into the profile JSON.
                        getLoginInfo(false, false, truemoney);
                    }

                    @Override
                    public void gotoNative() {
                        loginNative();
                    }

                    @Override
                    public void gotoRefreshToken() {
                        String client_refresh_token = pf.getRefresh_token_client();
                        refreshAccessTokenClient(client_refresh_token, false, KeyRefreshToken.CASE_MAPPING);
                    }

                    @Override
                    public void openDialog(@NotNull String url) {
                        openTermAndConditionDialog(url);
                    }

                    @Override
                    public void checkAuth() throws Throwable {
                        // Re-enters checkLogin, which can open another web dialog if any token is
                        // still empty.
                        checkLogin();
                    }
                });
                dialogVerification.show();
            }
        }
    }

    /**
     * When the activity is finishing, nothing is shown and nothing is logged.
     */
    private void openTermAndConditionDialog(String url) {
        if (!Validate.hasInternetAccess(activity)) {
            UtilsSDK.openInternetDialog(activity, pf.getLanguage());
        } else if (!activity.isFinishing()) {
            DialogTermAndCondition dialogTermAndCondition = new DialogTermAndCondition(activity, url, pf);
            dialogTermAndCondition.setOnDialogTermAndCondition(listener);
            dialogTermAndCondition.show();
        }
    }

    private void checkLogin() throws Throwable {
        // This gate check comes first, so the token state is never read while isConfigLoading
        // returns false; in that case onLoginError receives the error object for code 480002.
        if (AAAFirebaseConfigs.isConfigLoading(activity)) {
            if (isEmptyToken()) {
                //Any token is empty >> go to the sign-in web view
                Logcat.d(TAG, "checking session : all token is empty.");

                String query = APIServices.INSTANCE.getQueryLogin(pf);
                isLoadConfigsComplete(APIs.web_signin_url, KeyVerification.caseSignIn, query);
            } else {
                //All Token is available
                Logcat.d(TAG, "checking session : token is available");
                getLoginInfo(false, false, "");
            }

        } else {

            JSONObject jsonObject = UtilsSDK.getErrorObjectFromCode(activity, "480002");
            listener.onLoginError(jsonObject.toString());
        }
    }

    /**
     * Without internet access, only the dialog is shown. None of the callbacks below run, so the
     * caller's flow ends without onFinish. The task gets the application context, so it does not
     * hold the activity. The refreshCase strings must be compile-time constants for the switch
     * statements below to compile.
     */
    private void refreshAccessTokenClient(String token, boolean isAutoRefresh, final String refreshCase) {
        if (!Validate.hasInternetAccess(activity)) {
            UtilsSDK.openInternetDialog(activity, pf.getLanguage());
        } else {
            TaskRefreshToken task = new TaskRefreshToken(activity.getApplicationContext(), token, isAutoRefresh);
            task.setOnTaskRefreshToken(new TaskRefreshToken.RefreshListener() {
                @Override
                public void onSucceed() {
                    new AAATracking(ga, listener).event("Refresh_Token", true);

                    // After success, CASE_EXPIRE reports the refresh and fires onFinish(true)
                    // directly. The default branch, which covers for example CASE_SINGLE_SIGN_ON
                    // or CASE_INFO, reports the refresh and then reloads the profile with
                    // isRefreshToken true. CASE_INFO_MORE, CASE_GET_ACCESS_TOKEN and CASE_MAPPING
                    // do not fire onFinish.
                    switch (refreshCase) {
                        case KeyRefreshToken.CASE_INFO_MORE:
                            getAccessInfoServer();
                            break;
                        case KeyRefreshToken.CASE_GET_ACCESS_TOKEN:
                            if (verifyListener != null) {
                                verifyListener.onVerifySuccess(pf.getAccess_token_client());
                            }
                            break;
                        case KeyRefreshToken.CASE_EXPIRE:
                            listener.onRefreshAccessToken(true);
                            callActionListenerOnFinish(true);
                            break;
                        case KeyRefreshToken.CASE_MAPPING:
                            listener.onMappingSuccess(MappingCase.SUCCESS.getValue());
                            break;
                        case KeyRefreshToken.CASE_LOGOUT:
                            logout();
                            break;
                        default:
                            listener.onRefreshAccessToken(true);
                            getLoginInfo(true, false, "");
                            break;
                    }
                }

                @Override
                public void onFailed(@NonNull String error, boolean isRevoke) {
                    new AAATracking(ga, listener).event("Refresh_Token", false);
                    // A revoke takes priority over the case key: the session is cleared and
                    // neither the verify listener nor any case-specific failure callback is
                    // called.
                    if (isRevoke) {
                        clearSession(ClearSession.REVOKE, null);
                    } else {
                        switch (refreshCase) {
                            case KeyRefreshToken.CASE_INFO_MORE:
                                listener.onGetInfoFailed(error);
                                break;
                            case KeyRefreshToken.CASE_GET_ACCESS_TOKEN:
                                if (verifyListener != null) {
                                    verifyListener.onVerifyFailed(error);
                                }
                                break;
                            case KeyRefreshToken.CASE_MAPPING:
                                listener.onMappingFailed(MappingCase.FAILED.getValue());
                                break;
                            // Only this branch fires onFinish(false); failures for CASE_INFO_MORE,
                            // CASE_GET_ACCESS_TOKEN and CASE_MAPPING leave the action listener
                            // unnotified.
                            default:
                                listener.onRefreshAccessTokenFailed(error);
                                callActionListenerOnFinish(false);
                                break;
                        }
                    }
                }
            });
            task.taskExecute();
        }
    }

    /**
     * The task may deliver null, which leaves the tracking field null and sends later web flows
     * through exeLoadConfigsWithUrl.
     */
    private void exeLoadConfigs() {
        new TaskConfigsDefault(activity).setOnLoadConfigs(new TaskConfigsDefault.OnLoadConfigs() {
            @Override
            public void onPostExecute(@Nullable TrackingService trackingService) {
                ga = trackingService;
            }
        }).execute();
    }

    /**
     * Overwrites the tracking field with this task's result and then opens the web dialog with the
     * URL the task built from the case name and the query.
     */
    private void exeLoadConfigsWithUrl(String nameCase, String params) {
        new TaskConfigsDefaultUrl(activity, nameCase, params).setOnLoadConfigs(new TaskConfigsDefaultUrl.OnLoadConfigs() {
            @Override
            public void onPostExecute(@Nullable TrackingService trackingService, @NotNull String url) {
                ga = trackingService;
                openWebDialog(url);
            }
        }).execute();
    }

    /**
     * An expiry failure refreshes with CASE_INFO_MORE, and that case's success handler calls this
     * method again. Any other failure reports onGetInfoFailed.
     */
    private void getAccessInfoServer() {
        TaskInfoServer task = new TaskInfoServer(activity);
        task.setOnTaskInfoServer(new TaskInfoServer.OnTaskInfoServer() {
            @Override
            public void onSuccess(@NonNull String profile, int expiresSecond) {
                listener.onGetInfoSuccess(profile, expiresSecond);
                new AAATracking(ga, listener).event("Get_Profile_More", true);

            }

            @Override
            public void onFailed(@NonNull String error, boolean isExpire) {
                if (isExpire) {
                    String refresh_token = pf.getRefresh_token_client();
                    refreshAccessTokenClient(refresh_token, false, KeyRefreshToken.CASE_INFO_MORE);
                } else {
                    listener.onGetInfoFailed(error);
                    new AAATracking(ga, listener).event("Get_Profile_More", false);
                }
            }
        });
        task.execute();
    }

    /**
     * The order is: tracking event, wipe of the stored session, a case-specific callback, then
     * onFinish(true) for every case, including ERROR. The error argument may be null and is passed
     * through as given.
     */
    private void clearSession(ClearSession caseClear, String error) {
        new AAATracking(ga, listener).event("Logout", true);
        UtilsSDK.clearSession(activity);

        switch (caseClear) {
            case REVOKE:
                listener.onRevokeAlready();
                break;
            case ERROR:
                listener.onLoginError(error);
                break;
            case LOGOUT:
                listener.onLogoutRespond(true, error);
                break;
        }
        callActionListenerOnFinish(true);
    }

    /**
     * When the task reports that binding happened, the token is refreshed first so the callback
     * receives an access token obtained after binding; otherwise the current client access token
     * is returned at once.
     */
    private void bindingTrueWallet(Context context, String LoyaltyID, final TrueIDInterface.BindingTrueMoneyListener bindingTMNCallback) {
        TaskBindingTrueMoney task = new TaskBindingTrueMoney(context, LoyaltyID);
        task.setBindingTrueMoneyListener(new TaskBindingTrueMoney.BindingTrueMoneyListener() {
            @Override
            public void onSuccess(boolean isBinding) {
                if (isBinding) {
                    refreshTokenWallet(context, pf.getRefresh_token_client(), bindingTMNCallback);
                } else {
                    String accessToken = pf.getAccess_token_client();
                    if (bindingTMNCallback != null) {
                        bindingTMNCallback.onBindingSuccess(accessToken);
                    }
                }
            }

            @Override
            public void onError(@NotNull String error) {
                if (bindingTMNCallback != null) {
                    bindingTMNCallback.onBindingError(error);
                }
            }
        });
        task.execute();
    }

    /**
     * Uses fetch with the given refresh token rather than check. The access token is read from
     * preferences only inside the success callback, so the callback gets whatever is stored at the
     * moment fetch reports success.
     */
    private void refreshTokenWallet(Context context, String refreshToken, final TrueIDInterface.BindingTrueMoneyListener bindingTMNCallback) {

        ValidateJwtToken validateJwtToken = new ValidateJwtToken(context);
        validateJwtToken.setValidateJwtTokenListener(new ValidateJwtToken.ValidateJwtTokenListener() {
            @Override
            public void onSuccess(@Nullable String response) {
                String access_token = pf.getAccess_token_client();

                if (bindingTMNCallback != null) {
                    bindingTMNCallback.onBindingSuccess(access_token);
                }
            }

            @Override
            public void onError(@Nullable String error) {
                if (bindingTMNCallback != null) {
                    bindingTMNCallback.onBindingError(error);
                }
            }

            @Override
            public void onRevoke() {
                clearSession(ClearSession.REVOKE, null);
            }
        }).fetch(refreshToken, false);
    }
}
