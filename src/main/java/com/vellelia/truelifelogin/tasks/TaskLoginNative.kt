/*
 * Signs in with a user name and password through loginFromNative and, on success, stores the
 * returned tokens before notifying an OnTaskLogin listener. The listener receives the whole
 * response as a JSON string, while errors arrive as a message only, without the isRevoke flag.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK

import org.json.JSONObject

internal class TaskLoginNative(context: Context, val user: String,  val password: String) : BaseServiceTask(context) {

    internal interface OnTaskLogin {
        fun onSuccess(result: String)
        fun onFailed(error: String)
    }

    private var callback: OnTaskLogin? = null

    override fun onBackground(context: Context): JSONObject {
        val http = SDKHttpServices(context)
        return http.loginFromNative(user, password, PreferencesTrueID(context))
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        // Tokens are saved first so code run from onSuccess already finds them in preferences.
        UtilsSDK.setPreferenceToken(jsonObject, context)
        val jsonString = jsonObject.toString()
        callback?.onSuccess(jsonString)
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    fun setOnTaskLogin(callback: OnTaskLogin): TaskLoginNative {
        this.callback = callback
        return this
    }
}
