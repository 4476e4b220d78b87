/*
 * Loads remote URL and error configuration in the background, then builds the web page address for
 * one of four flows. doInBackground runs the two AAAFirebaseConfigs loads with a PreferencesTrueID
 * and creates a TrackingService. onPostExecute then reads the APIs page fields, appends params and
 * hands the address and the TrackingService to the OnLoadConfigs callback. The callback must be
 * registered through setOnLoadConfigs before the task finishes, or the result is dropped.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.constants.KeyVerification
import com.vellelia.truelifelogin.utils.AAAFirebaseConfigs
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService

import java.lang.ref.WeakReference

internal class TaskConfigsDefaultUrl(context: Context, val urlName: String, val params: String) : AsyncTask<Void, Void, Void>() {

    /**
     * Holds the context weakly so the task does not keep it alive; init stores the application
     * context, never the caller's own context.
     */
    private var mContext: WeakReference<Context>? = null

    private var trackingService: TrackingService? = null

    interface OnLoadConfigs {
        fun onPostExecute(trackingService: TrackingService?, finalUrl: String)
    }

    private var callback: OnLoadConfigs? = null

    init {
        mContext = WeakReference(context.applicationContext)
    }

    override fun doInBackground(vararg params: Void?): Void? {
        val context = mContext?.get()!!
        val aContext = context.applicationContext
        val pf = PreferencesTrueID(aContext)
        AAAFirebaseConfigs.loadUrlConfig(aContext, pf)
        AAAFirebaseConfigs.loadError(aContext)
        trackingService = TrackingService(aContext, "https://tracking-db.example/AAA_GA.json")
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        Logcat.i(TAG, "LoadConfigsWithUrl Success")
        // The four names are compared ignoring case; a name matching none of them leaves urlPage
        // empty, so the callback receives params alone.
        var urlPage = ""
        if (urlName.equals(KeyVerification.caseSignIn, ignoreCase = true)) {
            urlPage = APIs.web_signin_url
        } else if (urlName.equals(KeyVerification.caseSignUp, ignoreCase = true)) {
            urlPage = APIs.web_signup_url
        } else if (urlName.equals(KeyVerification.caseVerify, ignoreCase = true)) {
            urlPage = APIs.web_verify_thaiid_url
        } else if (urlName.equals(KeyVerification.caseRecovery, ignoreCase = true)) {
            urlPage = APIs.web_recovery_url
        }

        val concatUrl = urlPage + params
        callback?.onPostExecute(trackingService, concatUrl)
    }

    /**
     * Returns this so registration can be chained before execute.
     */
    fun setOnLoadConfigs(callback: OnLoadConfigs): TaskConfigsDefaultUrl {
        this.callback = callback
        return this
    }

    companion object {
        private val TAG = TaskConfigsDefaultUrl::class.java.simpleName
    }
}
