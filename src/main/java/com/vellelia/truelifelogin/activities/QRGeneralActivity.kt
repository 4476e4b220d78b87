/*
 * Runs a general-purpose QR scan and hands the decoded text to a listener kept in the companion
 * object. openCamera stores the listener and starts this activity, and onCreate at once starts the
 * scan through IntentIntegrator, using CaptureActivityPortrait with the GENERAL type.
 * onActivityResult sends the contents to onSuccess and finishes. Any exit without contents reaches
 * onDestroy with isResult still false and calls onCancel, so the listener gets exactly one of the
 * two calls.
 */
package com.vellelia.truelifelogin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.zxing.integration.android.IntentIntegrator
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService

class QRGeneralActivity : Activity() {

    /**
     * Set only when contents were delivered, so onDestroy does not also report a cancel.
     */
    private var isResult: Boolean = false
    private var trackingService: TrackingService? = null

    companion object {

        /**
         * Static and shared by all instances: each openCamera call replaces it, and nothing here
         * clears it.
         */
        private var qrCallback: TrueIDInterface.QRGeneralListener? = null
        private val TAG = QRGeneralActivity::class.java.simpleName
        @JvmStatic
        fun openCamera(activity: Activity?, qrCallback: TrueIDInterface.QRGeneralListener) {
            // With a null or finishing caller, nothing is started and the listener is not stored.
            if (activity != null && !activity.isFinishing) {
                this.qrCallback = qrCallback
                val callerIntent = Intent(activity, QRGeneralActivity::class.java)
                activity.startActivity(callerIntent)
            }
        }
    }

    private fun getWording(): String {
        var str = ""
        val language = PreferencesTrueID(this).language
        // "en" gives the English prompt; every other language code gets the Thai one.
        if (language == "en") {
            str = resources.getString(R.string.qr_pay_en)
        } else {
            str = resources.getString(R.string.qr_pay_th)
        }

        return str
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that are not from IntentIntegrator; null
        // contents means the scan was cancelled.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null && result.contents != null) {
            isResult = true
            qrCallback?.onSuccess(result.contents)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            // No onCancel is sent here; it comes from onDestroy because isResult is still false.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingService = TrackingService(this)

        // Scans QR codes only, with camera id 0, locked orientation, no beep and no saved barcode
        // image; the GENERAL extra selects the pay icon in the scan screen.
        IntentIntegrator(this)
            .setCaptureActivity(CaptureActivityPortrait::class.java)
            .addExtra(CaptureActivityPortrait.TYPE_KEY, CaptureActivityPortrait.TYPE_GENERAL)
            .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            .setPrompt(getWording())
            .setCameraId(0)
            .setOrientationLocked(true)
            .setBeepEnabled(false)
            .setBarcodeImageEnabled(false)
            .initiateScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isResult) {
            qrCallback?.onCancel()
        }
    }
}
