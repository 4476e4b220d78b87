/*
 * Trades a login code for tokens through SDKHttpServices.tokenFromCode and reports the response to
 * an OnGetToken listener. The returned JSON is passed on unchanged and nothing is stored here, so
 * the listener owns any persistence.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.httpclient.SDKHttpServices

import org.json.JSONException
import org.json.JSONObject

internal class TaskGetTokenFromCode(context: Context, private val loginCode: String) : BaseServiceTask(context) {

    internal interface OnGetToken {
        /**
         * onSuccess may throw JSONException, which onPostSuccess also declares and lets propagate
         * to its caller.
         */
        @Throws(JSONException::class)
        fun onSuccess(jsonObj: JSONObject)

        fun onError(msg: String)
    }

    private var callback: OnGetToken? = null

    override fun onBackground(context: Context): JSONObject {
        val http = SDKHttpServices(context)
        return http.tokenFromCode(loginCode)
    }

    @Throws(JSONException::class)
    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        callback?.onSuccess(jsonObject)
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onError(message)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }


    /**
     * Returns this for chaining; with no listener set, both outcomes are silently ignored.
     */
    fun setOnGetToken(callback: OnGetToken): TaskGetTokenFromCode {
        this.callback = callback
        return this
    }
}
