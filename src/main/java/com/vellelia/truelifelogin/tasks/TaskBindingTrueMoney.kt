/*
 * Server task that binds the given ids through SDKHttpServices.bindingTrueMoney, using the stored
 * client access token. It reports the outcome to a BindingTrueMoneyListener. BaseServiceTask
 * routes the response: success yields a boolean from the status field, and every error message
 * goes to onError.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import org.json.JSONException
import org.json.JSONObject

class TaskBindingTrueMoney(context: Context,
                           private val bindingIDs: String)
    : BaseServiceTask(context) {

    private var callback: TaskBindingTrueMoney.BindingTrueMoneyListener? = null

    override fun setTag(): AsyncTask<Void, Void, JSONObject> = this

    override fun onBackground(context: Context): JSONObject {
        val pf = PreferencesTrueID(context)
        val http = SDKHttpServices(context)
        // The !! throws NullPointerException on the worker thread when no access token is stored.
        return http.bindingTrueMoney(bindingIDs, pf.access_token_client!!)
    }

    /**
     * isRevoke is ignored here, so revoke errors reach the listener as ordinary messages.
     */
    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onError(message)
    }

    @Throws(JSONException::class)
    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        val status = jsonObject.getString("status")
        // Any status other than exactly ok, including a different letter case, gives false. A
        // missing status throws, and the base class turns that into onError.
        val isOK = (status == "ok")
        callback?.onSuccess(isOK)
    }

    interface BindingTrueMoneyListener {
        fun onSuccess(isOK: Boolean)
        fun onError(msg: String)
    }

    /**
     * Returns the task itself so the listener can be set in a chain before execute. Results that
     * arrive while no listener is set are dropped.
     */
    fun setBindingTrueMoneyListener(callback: TaskBindingTrueMoney.BindingTrueMoneyListener): TaskBindingTrueMoney {
        this.callback = callback

        return this
    }

}
