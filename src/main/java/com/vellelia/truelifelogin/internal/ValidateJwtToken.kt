/*
 * Validates the stored JWT and reports one of three outcomes through ValidateJwtTokenListener: the
 * decoded payload, a revocation, or an error message. check() runs TaskValidateJWT, and an expired
 * token sends it on to fetch() with the stored refresh token. On a successful refresh, the new
 * access token's body from JWTUtilsSDK.getBody becomes the payload. The listener must be set
 * before check() or fetch() to receive anything, since callbacks read it when they fire.
 */
package com.vellelia.truelifelogin.internal

import android.content.Context

import com.vellelia.truelifelogin.constants.JWTInvalidCase
import com.vellelia.truelifelogin.tasks.TaskRefreshToken
import com.vellelia.truelifelogin.tasks.TaskValidateJWT
import com.vellelia.truelifelogin.utils.PreferencesTrueID

internal class ValidateJwtToken(val context: Context) {

    private var callback: ValidateJwtTokenListener? = null

    /**
     * Returns this so the call can be chained straight into check().
     */
    fun setValidateJwtTokenListener(callback: ValidateJwtTokenListener?): ValidateJwtToken {
        this.callback = callback
        return this
    }

    fun check() {
        val taskValidateJWT = TaskValidateJWT(context)
        taskValidateJWT.setValidateJWTListener(object : TaskValidateJWT.ValidateJWTListener {
            override fun onError(msgErr: String?, eCase: JWTInvalidCase) {
                when (eCase) {
                    JWTInvalidCase.REVOKE -> callback?.onRevoke()

                    JWTInvalidCase.EXPIRE -> {
                        val preferences = PreferencesTrueID(context)
                        // Preferences are created here only when needed, and fetch() is called
                        // with isRoot false.
                        fetch(preferences.refresh_token_client, false)
                    }

                    JWTInvalidCase.NONE -> callback?.onError(msgErr)

                    else -> {
                    }
                }
            }

            override fun onSuccess(jsonProfile: String?) {
                callback?.onSuccess(jsonProfile)
            }
        })
        taskValidateJWT.execute()
    }

    /**
     * It is also callable directly with a chosen refresh token and isRoot flag, bypassing
     * validation.
     */
    fun fetch(refreshToken: String, isRoot: Boolean) {
        val taskRefreshToken = TaskRefreshToken(context, refreshToken, isRoot)
        taskRefreshToken.setOnTaskRefreshToken(object : TaskRefreshToken.RefreshListener {
            override fun onFailed(error: String, isRevoke: Boolean) {
                if (isRevoke) {
                    callback?.onRevoke()
                } else {
                    callback?.onError(error)
                }
            }

            override fun onSucceed() {
                // A fresh PreferencesTrueID is read after the refresh so the payload comes from
                // the access token stored at that point.
                val preferences = PreferencesTrueID(context)
                val jsonProfile = JWTUtilsSDK.getBody(preferences.access_token_client)
                callback?.onSuccess(jsonProfile)
            }
        })

        taskRefreshToken.taskExecute()
    }

    interface ValidateJwtTokenListener {
        fun onError(msgErr: String?)
        fun onSuccess(payload: String?)
        fun onRevoke()
    }
}
