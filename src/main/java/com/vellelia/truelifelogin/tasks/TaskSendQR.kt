/*
 * Posts scanned QR data through SDKHttpServices.sendQRData and tells a QRSendingListener whether
 * the post worked. The response body is discarded on success and the revoke flag is dropped on
 * error, so the listener sees only the outcome or a message.
 */
package com.vellelia.truelifelogin.tasks

import android.content.Context
import android.os.AsyncTask

import com.vellelia.truelifelogin.httpclient.SDKHttpServices

import org.json.JSONObject

internal class TaskSendQR(context: Context, private val qrData: String) : BaseServiceTask(context) {

    internal interface QRSendingListener {
        fun onSucceed()
        fun onFailed(error: String)
    }

    private var callback: QRSendingListener? = null

    override fun onBackground(context: Context): JSONObject {
        val http = SDKHttpServices(context)
        return http.sendQRData(qrData)
    }

    override fun onPostSuccess(context: Context, jsonObject: JSONObject) {
        callback?.onSucceed()
    }

    override fun onPostError(message: String, isRevoke: Boolean) {
        callback?.onFailed(message)
    }

    override fun setTag(): AsyncTask<Void, Void, JSONObject> {
        return this
    }

    /**
     * Returns this so the listener can be set in the same chain as execute.
     */
    fun setQRSendingListener(callback: QRSendingListener): TaskSendQR {
        this.callback = callback
        return this
    }
}
