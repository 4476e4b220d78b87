/*
 * Shows a full-screen native login form, validates the typed user and password locally, and runs a
 * TaskLoginNative request only when they pass. A click on btnLogin goes through
 * checkConditionLogin, which sets the error texts and visibility, then getLogin, which either
 * reports missing internet or runs the task. On success it calls getInfo and, if the preference
 * allows, enableService, then dismisses; on failure a server code is mapped to a message. The
 * owner should call setOnDialogVerificationNative before opened(), because every cancel, error and
 * success report goes through the serviceListener and callback fields, which are skipped while
 * null.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.httpclient.Validate
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.tasks.TaskLoginNative
import com.vellelia.truelifelogin.utils.AAATracking
import com.vellelia.truelifelogin.utils.LanguageConfig
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import com.vellelia.truelifelogin.utils.UtilsSDK
import kotlinx.android.synthetic.main.dialog_verification_native.*
import org.json.JSONException
import org.json.JSONObject

class DialogVerificationNative(val activity: Activity,
                               private val ga: TrackingService?,
                               val pf: PreferencesTrueID)
    : Dialog(activity, android.R.style.Theme_Black_NoTitleBar) {

    companion object {
        private val TAG = DialogVerificationNative::class.java.simpleName
    }

    private var serviceListener: LoginServiceListener? = null
    private var languageConfig: LanguageConfig? = null
    private var callback: OnDialogVerificationNative? = null

    init {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The synthetic view properties used below (btnLogin, editUser, txtErrorPass and others)
        // resolve against this layout, so the listeners can only be attached after it is set.
        setContentView(R.layout.dialog_verification_native)

        // The language is read from preferences once, at construction; a later change in
        // pf.language does not update the texts of an existing dialog.
        languageConfig = LanguageConfig(this.activity, this.pf.language)

        // Back press and the close button share closed(), so both send the cancel tracking event
        // and onCanceled.
        setOnCancelListener { closed() }

        btnLogin.setOnClickListener {
            val id = editUser.text.toString()
            val password = editPass.text.toString()

            // When validation fails, checkConditionLogin has already set the error visibility, so
            // errors are cleared only on the passing path.
            if (checkConditionLogin(id, password)) {
                showErrorMsgStatus(0)
                getLogin(id, password)
            }
        }

        btnClose.setOnClickListener { closed() }
    }

    private fun checkConditionLogin(user: String, pass: String): Boolean {
        var condition = false

        // Branch order matters. For example, user "" and pass "" shows both errors, and user "abc"
        // with pass "" shows only the password error. The user format is checked only once both
        // fields are filled, so "abc" with "x" reaches status 4.
        when {
            (user.isEmpty() && pass.isEmpty()) -> {
                showErrorMsgStatus(1)
                txtErrorUser.text = languageConfig?.error_user
                txtErrorPass.text = languageConfig?.error_pass
            }
            user.isEmpty() -> {
                showErrorMsgStatus(2)
                txtErrorUser.text = languageConfig?.error_user
            }
            pass.isEmpty() -> {
                showErrorMsgStatus(3)
                txtErrorPass.text = languageConfig?.error_pass
            }
            !checkEmailOrTel(user) -> {
                showErrorMsgStatus(4)
                txtErrorUser.text = languageConfig?.error_wrong_user
            }
            else -> condition = true
        }

        return condition
    }

    // Accepts a 10-character phone number containing digits, or a valid e-mail address
    private fun checkEmailOrTel(user: String): Boolean {
        // matches() needs the whole string to match, so this pattern means "at least one digit
        // anywhere". For example, "08123abcde" has length 10 and passes as a phone.
        val regex = Regex(".*\\d+.*")

        return (regex.matches(user) && user.length == 10) ||
                UtilsSDK.isEmailValid(user)
    }

    private fun closed() {
        // Tracking is sent before onCanceled and dismiss, using the listener set at that moment.
        AAATracking(ga, serviceListener).event("Login_Native_Cancel", false)
        serviceListener?.onCanceled()
        dismiss()
    }

    private fun getLogin(user: String, pass: String) {
        // While offline, no task is created and the dialog stays open, so the user can retry.
        if (!Validate.hasInternetAccess(activity)) {
            UtilsSDK.openInternetDialog(activity, pf.language)
            serviceListener?.onLoginError(activity.getString(R.string.error_internet_access))
        } else {
            val tln = TaskLoginNative(activity, user, pass)
            // The result handler must be attached before execute(), since it is the only way
            // success or failure comes back.
            tln.setOnTaskLogin(object : TaskLoginNative.OnTaskLogin {
                override fun onSuccess(result: String) {
                    AAATracking(ga, serviceListener).event("Login_Native_End", true)
                    callback?.getInfo()
                    // getInfo runs on every success; enableService only when pf.isRunService is
                    // true.
                    if (pf.isRunService) callback?.enableService()
                    // The dialog closes only on success; on failure it stays open and shows the
                    // server message.
                    dismiss()
                }

                override fun onFailed(error: String) {
                    AAATracking(ga, serviceListener).event("Login_Native_End", false)
                    // The error is read as JSON. Non-JSON text is only logged, and JSON without
                    // service_code shows no message.
                    try {
                        val jsLoginError = JSONObject(error)
                        if (jsLoginError.has("service_code")) {
                            val statusCode = jsLoginError.getInt("service_code")
                            showErrorLoginCode(statusCode)
                        }
                    } catch (e: JSONException) {
                        Logcat.e(TAG, "JSONException : $e")
                    }
                }

            })
            tln.execute()
        }
    }

    // 0 hides all errors; 1-4 show the field errors; 5 shows the server error below the password
    private fun showErrorMsgStatus(status: Int) {
        when (status) {
            0 -> {
                txtErrorUser.visibility = View.GONE
                txtErrorPass.visibility = View.GONE
                txtErrorCenter.visibility = View.GONE
            }
            1 -> {
                txtErrorUser.visibility = View.VISIBLE
                txtErrorPass.visibility = View.VISIBLE
                txtErrorCenter.visibility = View.GONE
            }
            2 -> {
                txtErrorUser.visibility = View.VISIBLE
                txtErrorPass.visibility = View.GONE
                txtErrorCenter.visibility = View.GONE
            }
            3 -> {
                txtErrorUser.visibility = View.GONE
                txtErrorPass.visibility = View.VISIBLE
                txtErrorCenter.visibility = View.GONE
            }
            4 -> {
                txtErrorUser.visibility = View.VISIBLE
                txtErrorPass.visibility = View.GONE
                txtErrorCenter.visibility = View.GONE
            }
            5 -> {
                txtErrorUser.visibility = View.GONE
                txtErrorPass.visibility = View.GONE
                txtErrorPass.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The start event is tracked and errors left from an earlier display are cleared before the
     * dialog becomes visible.
     */
    fun opened() {
        AAATracking(ga, serviceListener).event("Login_Native_Start", true)
        showErrorMsgStatus(0)
        show()
    }

    fun setOnDialogVerificationNative(serviceListener: LoginServiceListener,
                                      callback: OnDialogVerificationNative) {
        this.serviceListener = serviceListener
        this.callback = callback
    }

    /**
     * getInfo is called on every successful login, enableService only when the preferences enable
     * the service.
     */
    interface OnDialogVerificationNative {
        fun getInfo()
        fun enableService()
    }

    fun showErrorLoginCode(code: Int) {
        // A code not listed here leaves txtErrorPass with its last text, such as an earlier field
        // error, yet status 5 is still applied.
        when (code) {
            1400038 -> txtErrorPass.text = languageConfig?.error_server_wrong_id_1
            1400169 -> txtErrorPass.text = languageConfig?.error_server_wrong_id_2
            1400019 -> txtErrorPass.text = languageConfig?.error_server_wrong_id_3
            1400043 -> txtErrorPass.text = languageConfig?.error_server_wrong_id_4
        }
        showErrorMsgStatus(5)
    }
}
