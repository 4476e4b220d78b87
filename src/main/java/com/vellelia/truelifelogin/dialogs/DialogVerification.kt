/*
 * Runs a sign-in, sign-up, password recovery or account-mapping flow in a full-screen WebView, and
 * turns what the pages return into calls on a LoginServiceListener and an OnDialogVerification
 * callback. The constructor splits the opening URL into a code verifier, a state and the URL to
 * load. It then attaches WebClientVerification, which reports back through onPageStarted,
 * onPageFinished, onDataResult and onReceivedError. onDataResult routes each JSON result: a code
 * with a matching state goes to TaskExchangeAuthorization, tokens go to gettingInfo, and
 * forgot/register login codes either fetch tokens or are handed back directly. Both listeners
 * start null, so results are only delivered once setOnDialogVerification has been called.
 */
package com.vellelia.truelifelogin.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.constants.KeyVerification
import com.vellelia.truelifelogin.constants.MappingCase
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.tasks.TaskExchangeAuthorization
import com.vellelia.truelifelogin.tasks.TaskGetTokenFromCode
import com.vellelia.truelifelogin.utils.AAATracking
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.Auth0
import com.vellelia.truelifelogin.utils.FileSDK
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import com.vellelia.truelifelogin.utils.UtilsSDK

import org.json.JSONException
import org.json.JSONObject

/**
 * ga may be null, and pf supplies the environment, language and auto-login flag that several
 * branches below read.
 */
@SuppressLint("InlinedApi")
class DialogVerification(
        val activity: Activity,
        private val ga: TrackingService?,
        openUrl: String?,
        val pf: PreferencesTrueID) : Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar), WebClientVerification.OnVerificationClientListener {

    /**
     * Receives the flow outcomes; every call goes through ?. so nothing is reported until
     * setOnDialogVerification sets it.
     */
    private var serviceListener: LoginServiceListener? = null
    /**
     * Host hooks for token refresh, the native fallback, token info delivery and opening a policy
     * or terms page.
     */
    private var callback: OnDialogVerification? = null

    /**
     * Set once in init from Auth0.snipVerifierObject; the returned state is compared with it in
     * onDataResult, and the verifier is passed to the exchange.
     */
    private var codeVerifier: String? = null
    private var state: String? = null

    /**
     * URL of the previously finished page, seeded with the start URL; checkBackStackPage compares
     * the next URL with it and then overwrites it.
     */
    private var onPage = ""

    companion object {
        private val TAG = DialogVerification::class.java.simpleName
    }

    init {

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.webview_verification)
        val webView = findViewById<WebView>(R.id.webView)
        val setting = webView.settings
        setting.javaScriptEnabled = true
        // Together with useWideViewPort, pages are zoomed out to fit the screen width.
        setting.loadWithOverviewMode = true
        setting.useWideViewPort = true

        // Both the close button and the back key's cancel() end up here; while the WebView has no
        // URL yet, no cancel tag or onCanceled is sent.
        setOnCancelListener {
            if (webView.url != null) {
                tagCancelPage(webView.url)

                serviceListener?.onCanceled()
                // Dismiss Dialog
                dismiss()
            }
        }

        // Set text for environment debug
        val env = pf.environment
        // The environment label shows only for alpha and staging; any other value hides it, and
        // INVISIBLE keeps its layout space.
        if (env == SDKEnvironment.ALPHA.value || env == SDKEnvironment.STAGING.value) {
            findViewById<TextView>(R.id.textEnvironment).text = pf.environment.uppercase()
        } else { // if production
            findViewById<TextView>(R.id.textEnvironment).visibility = View.INVISIBLE
        }

        // The returned object must hold code_verifier, state and auth_url, otherwise getString
        // throws JSONException out of the constructor.
        val objSnip = Auth0.snipVerifierObject(openUrl!!)
        codeVerifier = objSnip.getString("code_verifier")
        state = objSnip.getString("state")
        val newUrl = objSnip.getString("auth_url")

        //set url
        findViewById<WebView>(R.id.webView).loadUrl(newUrl)
        Logcat.i(TAG, "raw start : $newUrl")
        // Passing this dialog as the listener routes every page event back into the override
        // methods below.
        webView.webViewClient = WebClientVerification(this.activity, this)

        // cancel() goes through the cancel listener above, so tagging and onCanceled happen there.
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            cancel()
        }

        findViewById<Button>(R.id.btnBack).setOnClickListener {
            // Reuses the hardware back-key logic so the on-screen button and the key behave the
            // same.
            onKeyDown(KeyEvent.KEYCODE_BACK, null)
        }

        // Keep last page
        if (newUrl != null) {
            onPage = newUrl
        }
    }

    /**
     * method checkBackStackPage();
     * */
    private fun checkBackStackPage(currentUrl: String) {
        // The back button shows only after four transitions, checked by substring: sign in to
        // recovery, recovery to recovery OTP, recovery OTP to recovery, and sign up to sign-up
        // OTP. Any other pair, including reloading the same page, hides it.
        val btnBack = findViewById<Button>(R.id.btnBack)

        if (onPage.contains(KeyVerification.caseSignIn) && currentUrl.contains(KeyVerification.caseRecovery)
                || onPage.contains(KeyVerification.caseRecovery) && currentUrl.contains(KeyVerification.caseRecoveryOTP)
                || onPage.contains(KeyVerification.caseRecoveryOTP) && currentUrl.contains(KeyVerification.caseRecovery)
                || onPage.contains(KeyVerification.caseSignUp) && currentUrl.contains(KeyVerification.caseSignOTP)) {
            btnBack.visibility = View.VISIBLE
        } else {
            btnBack.visibility = View.INVISIBLE
        }
        // Updated after the decision, so the next call compares against this page.
        onPage = currentUrl
    }

    /**
     * method checkObjTruemoney();
     * */
    private fun checkObjTruemoney(jsonObj: JSONObject): String {
        // Returns "register" only when the key is present with exactly that value, and an empty
        // string in every other case.
        var tmn = ""
        if (jsonObj.has("truemoney") && jsonObj.getString("truemoney") == "register") {
            tmn = jsonObj.getString("truemoney")
        }
        return tmn
    }

    /**
     * method isShowingClose();
     * */
    private fun isShowingClose(currentUrl: String) {
        // Hide close button on success page
        val btnClose = findViewById<Button>(R.id.btnClose)
        // Any URL containing "success?" hides the close button, so the user cannot cancel from the
        // success page.
        if (currentUrl.contains("success?")) {
            btnClose.visibility = View.INVISIBLE
        } else {
            btnClose.visibility = View.VISIBLE
        }
    }

    /**
     * method showProgress();
     * */
    private fun showProgress() {
        val progress = findViewById<ProgressBar>(R.id.progressBar)
        progress.visibility = View.VISIBLE
    }

    /**
     * method hideProgress();
     * */
    private fun hideProgress() {
        val progress = findViewById<ProgressBar>(R.id.progressBar)
        // GONE releases the bar's layout space, unlike the INVISIBLE used for the buttons.
        progress.visibility = View.GONE
    }

    /**
     * method tagStartPage();
     * */
    private fun tagStartPage(url: String) {
        // The first matching marker wins and URLs matching none send nothing; because this runs on
        // every page finish, reloading a start page tags it again.
        if (url.contains(KeyVerification.caseSignInStart)) {
            //tagging
            AAATracking(ga, serviceListener).event("Login_Start", false)
        } else if (url.contains(KeyVerification.caseSignUpStart)) {
            //tagging
            AAATracking(ga, serviceListener).event("Signup_Start", false)
        } else if (url.contains(KeyVerification.caseRecoveryStrat)) {
            //tagging
            AAATracking(ga, serviceListener).event("Forgot_Start", false)
        } else if (url.contains(KeyVerification.caseMappingStart)) {
            //tagging
            AAATracking(ga, serviceListener).event("Verify_Start", false)
        }
    }

    /**
     * method tagCancelPage();
     * */
    private fun tagCancelPage(url: String) {
        // Branch order decides the event when a URL contains more than one marker.
        if (url.contains(KeyVerification.caseSignIn)) {
            //tagging
            AAATracking(ga, serviceListener).event("Login_Cancel", false)
        } else if (url.contains(KeyVerification.caseSignUp)) {
            //tagging
            AAATracking(ga, serviceListener).event("Signup_Cancel", false)
        } else if (url.contains(KeyVerification.caseRecovery)) {
            //tagging
            AAATracking(ga, serviceListener).event("Forgot_Cancel", false)
        } else if (url.contains(KeyVerification.caseMapping)) {
            //tagging
            AAATracking(ga, serviceListener).event("Verify_Cancel", false)
        }
    }

    /**
     * method tagEndPage();
     * */
    private fun tagEndPage(url: String) {
        // Called from onDataResult with the result type rather than a page URL.
        if (url.contains(KeyVerification.resLogin)) {
            //tagging
            AAATracking(ga, serviceListener).event("Login_End", true)
        } else if (url.contains(KeyVerification.resRegister)) {
            AAATracking(ga, serviceListener).event("Signup_End", true)
        } else if (url.contains(KeyVerification.resForgotPassword)) {
            AAATracking(ga, serviceListener).event("Forgot_End", true)
        } else if (url.contains(KeyVerification.resMapSuccess)) {
            AAATracking(ga, serviceListener).event("Verify_End", true)
        }
    }

    /**
     * method notResponse();
     * */
    private fun notResponse(msg: String) {
        Logcat.e(TAG, "not response error : $msg")
        // The alert is not cancelable, so OK is the only way out; its cancel() runs the cancel
        // listener and reports onCanceled.
        val messageBox = AlertDialog.Builder(this.activity)
        messageBox.setMessage("Service is not response.\nPlease try again")
        messageBox.setPositiveButton("OK") { _, _ -> cancel() }
        messageBox.setCancelable(false)
        messageBox.create().show()
    }

    /**
     * method gotoNative();
     * */
    private fun gotoNative(msg: String) {
        Logcat.e(TAG, "error message : $msg")
        // Hands control to the host before the dialog closes.
        callback?.gotoNative()

        dismiss()
    }

    /**
     * method exchangeAuthorization();
     * */
    private fun exchangeAuthorization(codeVerifier: String, code: String) {
        // The dialog stays open while the task runs; failure dismisses it and reports a login
        // error, and success continues in gettingInfo, which dismisses it.
        val task = TaskExchangeAuthorization(context, codeVerifier, code)
        task.setExchangeListener(object : TaskExchangeAuthorization.ExchangeListener {
            override fun onFailed(error: String) {
                dismiss()
                Logcat.e(TAG, "TaskExchangeAuthorization : onFailed $error")
                serviceListener?.onLoginError(error)
            }

            override fun onSucceed(jsonObject: JSONObject) {
                gettingInfo(jsonObject)
            }
        })
        task.execute()
    }

    private fun gettingInfo(jsonObject: JSONObject) {
        // Tokens are saved before callback.getInfo is invoked; the callback receives "register" or
        // an empty string.
        UtilsSDK.setPreferenceToken(jsonObject, activity)
        val tmn = checkObjTruemoney(jsonObject)
        callback?.getInfo(tmn)

        dismiss()
    }

    /**
     * method getResponseFromCode();
     * */
    private fun getResponseFromCode(loginCode: String, truemoneyValue: String, isForgot: Boolean) {
        // On success, the earlier result's truemoney value is written into the token JSON, so
        // checkObjTruemoney in gettingInfo still finds it; errors go to the forgot or register
        // handler according to isForgot.
        val taskCode = TaskGetTokenFromCode(context, loginCode)
        taskCode.setOnGetToken(object : TaskGetTokenFromCode.OnGetToken {
            override fun onSuccess(jsonObject: JSONObject) {
                jsonObject.put("truemoney", truemoneyValue)
                gettingInfo(jsonObject)
            }

            override fun onError(msg: String) {
                if (isForgot) {
                    serviceListener?.onForgotError(msg)
                } else {
                    serviceListener?.onRegisterError(msg)
                }
                dismiss()
            }
        })
        taskCode.execute()
    }

    /**
     * method closeWeb();
     * */
    private fun closeWeb(isForgot: Boolean, loginCode: String, clientId: String) {
        // On the forgot path the saved profile is deleted before onForgotSuccess; on the register
        // path the code is only passed on.
        if (isForgot) {
            clearProfileData()
            serviceListener?.onForgotSuccess(loginCode, clientId)
        } else {
            serviceListener?.onRegisterSuccess(loginCode, clientId)
        }
        dismiss()
    }

    /**
     * method clearProfileData();
     * Clear user profile if forgot password complete.
     * */
    private fun clearProfileData() {
        // Clear Profile Information
        if (!activity.isFinishing) {
            // The deletion is skipped while the activity is finishing.
            FileSDK.deleteJsonFile(activity, KeyJson.fileProfile)
        }
    }

    /**
     * Interface
     * */
    interface OnDialogVerification {
        /**
         * Invoked after a mapping-success result, just before the dialog is dismissed.
         */
        fun gotoRefreshToken()

        /**
         * Invoked on WebView timeout or connect errors.
         */
        fun gotoNative()

        /**
         * Receives "register" or an empty string from checkObjTruemoney.
         */
        fun getInfo(truemoney: String)

        /**
         * Receives the policy or terms URL chosen by pf.language; the verification dialog stays
         * open.
         */
        fun openDialog(url: String)

        @Throws(Throwable::class)
        fun checkAuth()
    }

    override fun onPageStarted(url: String) {
        showProgress()
    }

    override fun onPageFinished(url: String) {
        // Screen tracking runs only with a non-null ga, while the event tagging below is passed ga
        // even when it is null.
        ga?.let {
            AAATracking(it, serviceListener).screen(activity, it.trackingScreensURL(url))
        }
        hideProgress()
        // Tagging, back-button and close-button updates all use the finished URL before the logout
        // check.
        tagStartPage(url)
        checkBackStackPage(url)
        isShowingClose(url)

        // Any URL containing "logout" ends the dialog and reports a successful logout.
        if (url.contains("logout")) {
            dismiss()
            serviceListener?.onLogoutRespond(true, "true")
            AAATracking(ga, serviceListener).event("Logout", true)
        }
    }

    override fun onDataResult(data: String, type: String) {
        Logcat.w(TAG, "data : $data")
        Logcat.w(TAG, "type : $type")

        // Only data starting with "{" is parsed; anything else leaves json empty. For example,
        // empty data with a login type reaches gettingInfo with an empty object.
        var json = JSONObject()
        try {
            if (data.isNotEmpty() && data.startsWith("{")) {
                json = JSONObject(data)
            }

            // First, Check have an Error Key return.
            if (json.has("error")) {
                // Get Json Object Error
                val objError = json.getJSONObject("error")
                // Get Json Error Message by json condition returned.
                val jsonError = UtilsSDK.getErrorObject(activity, objError)
                Logcat.e(TAG, "JSON Error : $jsonError")
                // The first type substring that matches wins; mapping failures get only the FAILED
                // case value, not the error text.
                when {
                    type.contains("register") -> serviceListener?.onRegisterError(jsonError.toString())
                    type.contains("forgotpassword") -> serviceListener?.onForgotError(jsonError.toString())
                    type.contains("mapping") -> serviceListener?.onMappingFailed(MappingCase.FAILED.value)
                    else -> serviceListener?.onLoginError(jsonError.toString())
                }
                dismiss()
            } else {
                // Tagging
                tagEndPage(type)

                // The code result must carry both state and code, and the state must equal the one
                // from init; a missing key or a mismatch reports a login error with a fixed code
                // and closes the dialog.
                if (type.contains(KeyVerification.codeSuccess)) {

                    if (json.has("state") && json.has("code")) {
                        //check state
                        val jsState = json.getString("state")
                        val jsCode = json.getString("code")

                        if (jsState == state) {
                            exchangeAuthorization(codeVerifier!!, jsCode)
                        } else {
                            // invalid state returned
                            serviceListener?.onLoginError(UtilsSDK.getErrorObjectFromCode(context, "1400180").toString())
                            dismiss()
                        }

                    } else {
                        Logcat.e(TAG, "KeyJSON : onFailed Not have Key")
                        serviceListener?.onLoginError(UtilsSDK.getErrorObjectFromCode(context, "1400180").toString())
                        dismiss()
                    }

                } else if (type.contains(KeyVerification.resLogin)) {
                    // A login result is handed straight to gettingInfo without any exchange step.
                    gettingInfo(json)

                } else if (type.contains(KeyVerification.resForgotPassword) || type.contains(KeyVerification.resRegister)) {
                    // Without login_code nothing happens and the dialog stays open; a missing
                    // client_id throws, and the catch block below dismisses the dialog.
                    if (json.has("login_code")) {
                        val loginCode = json.getString("login_code")
                        val clientId = json.getString("client_id")

                        val isForgot = type.contains(KeyVerification.resForgotPassword)
                        // With auto-login the code is traded for tokens, otherwise the raw code
                        // and client id go back to the listener.
                        if (pf.isAutoLogin) {
                            val tmn = checkObjTruemoney(json)
                            getResponseFromCode(loginCode, tmn, isForgot)
                        } else {
                            closeWeb(isForgot, loginCode, clientId)
                        }
                    }

                } else if (type.contains(KeyVerification.resMapFailed)) {
                    serviceListener?.onMappingFailed(MappingCase.FAILED.value)
                    dismiss()

                } else if (type.contains(KeyVerification.resMapAlready)) {
                    serviceListener?.onMappingAlready(MappingCase.ALREADY.value)
                    dismiss()
                } else if (type.contains(KeyVerification.resMapSuccess)) {
                    // call refresh_token
                    callback?.gotoRefreshToken()
                    dismiss()

                } else if (type.contains(KeyVerification.casePolicy)) {
                    // Language "en" selects the English URL; every other value selects the Thai
                    // one.
                    callback?.openDialog(if (pf.language == "en") APIs.policy_en_url else APIs.policy_th_url)

                } else if (type.contains(KeyVerification.caseTermOfUse)) {
                    callback?.openDialog(if (pf.language == "en") APIs.term_en_url else APIs.term_th_url)
                }
            }
        } catch (e: JSONException) {
            // Any JSON failure closes the dialog without calling either listener.
            e.printStackTrace()
            Logcat.e(TAG, e.toString())
            dismiss()
        }
    }

    override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
        when (errorCode) {
            // Timeout and connect errors fall back to the native screen; every other code shows
            // the retry alert.
            WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_CONNECT -> gotoNative(description)
            else -> notResponse(description)
        }
    }

    /**
     * Call right after construction; init already starts loading, and events arriving before this
     * call find null listeners.
     */
    fun setOnDialogVerification(serviceListener: LoginServiceListener, callback: OnDialogVerification) {
        this.serviceListener = serviceListener
        this.callback = callback
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only applies while the WebView has history: a visible back button steps back one page,
        // otherwise the whole dialog is cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {

            if (findViewById<Button>(R.id.btnBack).visibility == View.VISIBLE) {
                findViewById<WebView>(R.id.webView).goBack()
            } else {
                cancel()
            }

            // Consumes the key so the default dialog back handling does not also run.
            return true
        }

        // Without WebView history the default dialog key handling applies.
        return super.onKeyDown(keyCode, event)
    }


}
