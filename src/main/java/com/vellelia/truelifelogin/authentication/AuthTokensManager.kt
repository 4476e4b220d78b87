/*
 * Hands a caller an access token through AuthListener, first checking the stored JWT with
 * TaskValidateJWT and, when that check reports an expired token, refreshing it with
 * TaskRefreshToken before answering. get() stores the listener in mCallback, and both task
 * callbacks read that field only when they fire, so a second get() before the first finishes
 * redirects the earlier result to the newer listener. Tokens come from PreferencesTrueID. If
 * context is null, nothing runs and no callback fires.
 */
package com.vellelia.truelifelogin.authentication

import android.content.Context

import com.vellelia.truelifelogin.constants.JWTInvalidCase
import com.vellelia.truelifelogin.httpclient.Validate
import com.vellelia.truelifelogin.tasks.TaskRefreshToken
import com.vellelia.truelifelogin.tasks.TaskValidateJWT
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK

/**
 * This class provide get AccessToken
 * Validate and Refresh token before get AccessToken
 * Use this class by call `get()` function
 * Use AuthListener for get callback from this class
 */

class AuthTokensManager(val context: Context?) {

    companion object {
        private val TAG = AuthTokensManager::class.java.simpleName
    }

    /**
     * Null only when context is null, and every method that reads it returns early in that case.
     */
    private val trueIdPreferences: PreferencesTrueID? = context?.let { PreferencesTrueID(it) }
    private var mCallback: AuthListener? = null

    interface AuthListener {
        fun onAuthFailed(errorMessage: String?, isRevoke: Boolean)
        fun onAuthSuccess(accessToken: String?)
    }

    /**
     * Refreshes the access token and reports the result to the callback
     */
    private fun refreshToken(refreshToken: String?) {
        if (context == null) {
            Validate.printNull("Context >> refreshToken(...) in AuthTokensManager")
        } else {
            // The refresh token comes from the stored refresh_token_client value passed in by
            // get().
            val taskRefreshToken = TaskRefreshToken(context, refreshToken!!, false)
            taskRefreshToken.setOnTaskRefreshToken(object : TaskRefreshToken.RefreshListener {
                override fun onFailed(error: String, isRevoke: Boolean) {
                    Logcat.w(TAG, "refreshToken > onFailed : $error")
                    // A revoked refresh clears the session before the listener hears of it, so the
                    // listener sees the cleared state.
                    if (isRevoke) {
                        UtilsSDK.clearSession(context)
                    }
                    mCallback?.onAuthFailed(error, isRevoke)
                }

                override fun onSucceed() {
                    Logcat.d(TAG, "refreshToken > onSucceed")
                    // The access token is read from preferences again at this point rather than
                    // passed in, so the listener gets the value stored when the refresh completes.
                    mCallback?.onAuthSuccess(trueIdPreferences?.access_token_client)
                }
            })
            taskRefreshToken.taskExecute()
        }
    }

    /**
     * Check AccessToken before return if valid return immediate but if AccessToken
     * has expired, it will request `Refresh AccessToken` before then return
     */
    fun get(callback: AuthListener?) {
        if (context == null) {
            Validate.printNull("Context >> get(...) in AuthTokensManager")
        } else {
            mCallback = callback
            TaskValidateJWT(context)
                    .setValidateJWTListener(object : TaskValidateJWT.ValidateJWTListener {
                        override fun onError(msgErr: String?, eCase: JWTInvalidCase) {
                            Logcat.d(TAG, "verifyToken > onFailed : $msgErr")
                            when (eCase) {
                                // An expired token is not reported here; the listener's answer
                                // comes later from the refreshToken() callbacks.
                                JWTInvalidCase.EXPIRE -> refreshToken(trueIdPreferences?.refresh_token_client)
                                // Revocation found during validation is reported with isRevoke
                                // true, but unlike the refresh path it does not clear the session.
                                JWTInvalidCase.REVOKE -> mCallback?.onAuthFailed(msgErr, true)
                                else -> mCallback?.onAuthFailed(msgErr, false)
                            }
                        }

                        override fun onSuccess(jsonProfile: String?) {
                            Logcat.d(TAG, "verifyToken > onSucceed")
                            mCallback?.onAuthSuccess(trueIdPreferences?.access_token_client)
                        }
                    }).execute()
        }
    }
}
