/*
 * Sends a logout request using the given PreferencesTrueID and only logs the outcome. There is no
 * listener, so callers learn nothing of the result, and onPostError ignores the error message.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID

import org.json.JSONObject

internal class TaskLogout(context: Context, private val pref: PreferencesTrueID) : BaseServiceTask(context) {

    override fun onBackground(context: Context): JSONObject {
        val http = SDKHttpServices(context)
        return http.logout(pref)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        Logcat.i(TAG, "Client logout successfully.")
    }

    override fun onPostError(message: String, isRevoke: Boolean) {

    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }
}
