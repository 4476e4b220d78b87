/*
 * Refreshes tokens from a refresh token and an isRoot flag, allowing one refresh at a time through
 * TrueIDSDK's refreshing state. taskExecute marks the refresh as started before calling execute,
 * and both post hooks clear that mark after the listener has run. On success the new tokens are
 * stored and the cached profile file is deleted, so the next profile read comes from the server.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.authentication.TrueIDSDK
import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.FileSDK
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK

import org.json.JSONObject

internal class TaskRefreshToken(context: Context, private val refreshToken: String, private val isRoot: Boolean) : BaseServiceTask(context) {

    internal interface RefreshListener {
        fun onSucceed()
        fun onFailed(error: String, isRevoke: Boolean)
    }

    private var callback: RefreshListener? = null

    override fun onBackground(context: Context): JSONObject {
        val http = SDKHttpServices(context)
        return http.postRefreshToken(refreshToken, isRoot)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        UtilsSDK.setPreferenceToken(jsonObject, context)
        FileSDK.deleteJsonFile(context, KeyJson.fileProfile)
        // The listener runs while the refreshing mark is still set, so a refresh it starts through
        // taskExecute is blocked.
        callback?.onSucceed()
        TrueIDSDK.finishRefreshTokenTask()
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message, isRevoke)
        TrueIDSDK.finishRefreshTokenTask()
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    /**
     * Use this instead of execute, which would skip both the duplicate check and the start mark.
     */
    fun taskExecute() {
        if (TrueIDSDK.isTokenRefreshing()) {
            Logcat.w(TAG, "Blocking duplicate calling refresh token in single task.")
        } else {
            TrueIDSDK.startRefreshTokenTask()
            Logcat.d(TAG, "Start task refresh token.")
            super.execute()
        }
    }

    fun setOnTaskRefreshToken(callback: RefreshListener): TaskRefreshToken {
        this.callback = callback
        return this
    }

}
