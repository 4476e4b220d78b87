/*
 * Supplies the user profile, preferring a locally cached JSON file over a server request.
 * onBackground parses the cached file as if it were an HTTP 200 reply, or calls getProfileServer
 * when the file is absent. onPostSuccess caches a freshly fetched profile and reports it together
 * with the stored token expiry. Deleting the profile file, as the token refresh task does, sends
 * the next run back to the server.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.httpclient.SDKJsonParser
import com.vellelia.truelifelogin.utils.FileSDK
import com.vellelia.truelifelogin.utils.PreferencesTrueID

import org.json.JSONObject

internal class TaskInfoServer(context: Context) : BaseServiceTask(context) {

    private var callback: OnTaskInfoServer? = null

    override fun onBackground(context: Context): JSONObject {
        // Passing 200 lets cached data go through the same parser as a successful network reply.
        return if (FileSDK.isPresentJsonFile(context, KeyJson.fileProfile)) {
            val profile = FileSDK.readJsonFile(context, KeyJson.fileProfile)
            SDKJsonParser.parser(profile, 200)
        } else {
            val http = SDKHttpServices(context)
            http.getProfileServer(PreferencesTrueID(context))
        }
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        // Checked again so a profile read from the cache is not rewritten; only a server result
        // creates the file.
        if (!FileSDK.isPresentJsonFile(context, KeyJson.fileProfile)) {
            FileSDK.createJsonFile(context, KeyJson.fileProfile, jsonObject.toString())
        }
        val jsonString = jsonObject.toString()
        callback?.onSuccess(jsonString, PreferencesTrueID(context).token_expires_second)
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message, isRevoke)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    fun setOnTaskInfoServer(callback: OnTaskInfoServer): TaskInfoServer {
        this.callback = callback
        return this
    }

    internal interface OnTaskInfoServer {
        fun onSuccess(result: String, expire: Int)
        fun onFailed(error: String, isInvalid: Boolean)
    }
}
