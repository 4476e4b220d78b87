/*
 * Runs JWTUtilsSDK.check in the background and turns its string into either a profile or a
 * classified error. onPostExecute treats the string as an error code when it contains
 * JWTError.ERROR_CASE and as the profile otherwise. Three known codes map to DATE_TIME, EXPIRE or
 * REVOKE, and any other error code yields NONE. An exception during this handling is reported as
 * ERROR_EXCEPTION with NONE.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.constants.JWTInvalidCase
import com.vellelia.truelifelogin.internal.JWTUtilsSDK
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK

import java.lang.ref.WeakReference

import org.json.JSONObject

internal class TaskValidateJWT(context: Context) : AsyncTask<String, Void, String>() {

    private var mContext: WeakReference<Context>? = null

    internal interface ValidateJWTListener {
        fun onSuccess(jsonProfile: String?)
        fun onError(msgErr: String?, eCase: JWTInvalidCase)
    }

    private var callback: ValidateJWTListener? = null

    init {
        mContext = WeakReference(context.applicationContext)
    }

    override fun doInBackground(vararg uri: String?): String {
        val context = mContext?.get()!!
        val appContext = context.applicationContext
        return JWTUtilsSDK.check(appContext)
    }

    override fun onPostExecute(profile: String) {
        super.onPostExecute(profile)
        val context = mContext?.get()!!
        val appContext = context.applicationContext
        try {
            if (profile.contains(JWTError.ERROR_CASE)) {
                val err: JSONObject = UtilsSDK.getErrorObjectFromCode(appContext, profile)
                // Example: a result equal to JWTError.JWT_TIME_EXPIRE builds its error object and
                // reports EXPIRE; each matched branch returns, so the fallback below is not also
                // called.
                when (profile) {
                    JWTError.ERROR_BAD_DATETIME -> {
                        callback?.onError(err.toString(), JWTInvalidCase.DATE_TIME)
                        return
                    }
                    JWTError.JWT_TIME_EXPIRE -> {
                        callback?.onError(err.toString(), JWTInvalidCase.EXPIRE)
                        return
                    }
                    JWTError.JWT_SIGNATURE_INVALID -> {
                        callback?.onError(err.toString(), JWTInvalidCase.REVOKE)
                        return
                    }
                }
                // Reached by error codes that contain ERROR_CASE but match none of the three cases
                // above.
                callback?.onError(err.toString(), JWTInvalidCase.NONE)
            } else {
                callback?.onSuccess(profile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logcat.e(TAG, "Exception : $e")
            // The error JSON is built from the fixed ERROR_EXCEPTION code, so the listener gets
            // the same shape of message as for other errors.
            callback?.onError(UtilsSDK.getErrorObjectFromCode(appContext, JWTError.ERROR_EXCEPTION).toString(), JWTInvalidCase.NONE)
        }

    }

    fun setValidateJWTListener(callback: ValidateJWTListener): TaskValidateJWT {
        this.callback = callback
        return this
    }

    companion object {
        private val TAG = TaskValidateJWT::class.java.simpleName
    }
}
