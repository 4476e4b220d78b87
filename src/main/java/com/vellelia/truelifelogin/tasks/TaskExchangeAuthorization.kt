/*
 * Exchanges a verifier and authorization code through SDKHttpServices.exchangeAuthorization and
 * forwards the JSON outcome to an ExchangeListener. onPostError drops the isRevoke flag and passes
 * only the message, so the listener cannot tell a revoke from another failure.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.httpclient.SDKHttpServices

import org.json.JSONObject

internal class TaskExchangeAuthorization(context: Context, private val verifier: String, private val code: String) : BaseServiceTask(context) {

    private var callback: ExchangeListener? = null

    override fun onBackground(context: Context): JSONObject {
        val http = SDKHttpServices(context)
        return http.exchangeAuthorization(verifier, code)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        callback?.onSucceed(jsonObject)
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    /**
     * Unlike the other task setters this returns Unit, so it cannot be chained into execute.
     */
    fun setExchangeListener(callback: ExchangeListener) {
        this.callback = callback
    }

    internal interface ExchangeListener {
        fun onSucceed(jsonObject: JSONObject)
        fun onFailed(error: String)
    }
}
