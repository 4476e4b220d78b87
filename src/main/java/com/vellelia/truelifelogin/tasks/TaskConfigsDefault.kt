/*
 * Loads the SDK's default configuration on a background thread. AAAFirebaseConfigs loads the URL
 * settings into preferences and then the error definitions. After that, a TrackingService is
 * created from a fixed config URL. When the work is done, that TrackingService is handed to the
 * OnLoadConfigs listener on the UI thread.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.utils.AAAFirebaseConfigs
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import java.lang.ref.WeakReference

class TaskConfigsDefault(context: Context) : AsyncTask<Void, Void, Void>() {
    /**
     * If the application context has been collected before the work starts, doInBackground throws
     * NullPointerException.
     */
    private var mContext: WeakReference<Context>? = WeakReference(context.applicationContext)
    private var callback: TaskConfigsDefault.OnLoadConfigs? = null
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask runs doInBackground before
     * onPostExecute, so the listener sees the created instance.
     */
    private var trackingService: TrackingService? = null

    override fun doInBackground(vararg params: Void?): Void? {
        val context = mContext?.get()
        val contextApp = context?.applicationContext ?: throw NullPointerException()
        val pf = PreferencesTrueID(contextApp)
        // The steps run one after another. An exception in any of them ends doInBackground, so
        // onPostExecute and the listener are not called.
        AAAFirebaseConfigs.loadUrlConfig(contextApp, pf)
        AAAFirebaseConfigs.loadError(contextApp)
        trackingService = TrackingService(contextApp, "https://analytics-config.example/AAA_GA.json")
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        Logcat.i(TAG, "LoadConfigsDefault Success")
        // After a normal run trackingService is always set, even though the listener signature
        // allows null.
        callback?.onPostExecute(trackingService)
    }

    interface OnLoadConfigs {
        fun onPostExecute(trackingService: TrackingService?)
    }

    /**
     * Returns the task itself so the listener can be chained before execute. Set the listener
     * before the work completes, or the result is not delivered.
     */
    fun setOnLoadConfigs(callback: TaskConfigsDefault.OnLoadConfigs): TaskConfigsDefault {
        this.callback = callback

        return this
    }


    companion object {
        private val TAG = TaskConfigsDefault::class.java.simpleName
    }


}
