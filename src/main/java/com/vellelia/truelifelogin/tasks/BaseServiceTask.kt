/*
 * Base AsyncTask for the SDK's server calls. Subclasses perform the request in onBackground on the
 * worker thread and get the outcome on the UI thread through onPostSuccess or onPostError.
 * onPostExecute reads the returned JSON. An empty object or any parsing failure becomes
 * ERROR_EXCEPTION. Code 200 passes the data object to onPostSuccess, and any other code produces
 * an error message plus a revoke flag.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask
import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.constants.SDKServerInvalid
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

abstract class BaseServiceTask(context: Context) : AsyncTask<Void, Void, JSONObject>() {

    /**
     * Only the application context is held, and only weakly. If it has been collected,
     * doInBackground and onPostExecute throw NullPointerException.
     */
    private var mContext: WeakReference<Context>? = WeakReference(context.applicationContext)


    companion object {
        // One TAG is shared by every subclass. Each task's onPreExecute overwrites it, so the last
        // task started names it.
        var TAG: String = BaseServiceTask::class.java.simpleName
    }


    /**
     * Subclasses return themselves, which lets onPreExecute name TAG after the concrete class.
     */
    abstract fun setTag(): AsyncTask<Void, Void, JSONObject>

    abstract fun onBackground(context: Context): JSONObject

    abstract fun onPostError(message: String, isRevoke: Boolean)

    @Throws(JSONException::class)
    abstract fun onPostSuccess(context: Context, jsonObject: JSONObject)

    override fun doInBackground(vararg params: Void): JSONObject {
        val context = mContext?.get()
        val contextApp = context?.applicationContext ?: throw NullPointerException()
        return onBackground(contextApp)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        TAG = setTag().javaClass.simpleName
    }

    override fun onPostExecute(result: JSONObject) {
        super.onPostExecute(result)
        val context = mContext?.get()
        val contextApp = context?.applicationContext ?: throw NullPointerException()


        try {
            // An empty object carries no code or data, so it is reported as a generic exception
            // instead of being parsed.
            if (result.length() == 0) {
                val messages = UtilsSDK.getErrorObjectFromCode(contextApp, JWTError.ERROR_EXCEPTION).toString()
                onPostError(messages, false)
                return
            }

            // data is read before code is checked. A response without a data object therefore
            // throws JSONException even when code is 200 and ends in the catch below.
            val jData = result.getJSONObject("data")
            if (result.getInt("code") == 200) {
                onPostSuccess(contextApp, jData)
            } else {
                // For example, code 400 with an empty data object reports the top-level message.
                // If data holds error.code, that code decides isRevoke through SDKServerInvalid.
                if (jData.length() == 0) {
                    val messages = result.getString("message")
                    onPostError(messages, false)
                } else {
                    val error = jData.getJSONObject("error")
                    val code = error.getString("code")
                    val revoke = SDKServerInvalid.isRevoke(code)
                    val messages = UtilsSDK.getErrorObject(contextApp, error).toString()
                    onPostError(messages, revoke)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Logcat.e(TAG, "Exception : " + e)
            val messages = UtilsSDK.getErrorObjectFromCode(contextApp, JWTError.ERROR_EXCEPTION).toString()
            onPostError(messages, false)
            return
        }
    }


}
