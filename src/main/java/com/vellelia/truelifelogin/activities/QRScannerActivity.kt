/*
 * Runs a QR login: openCamera stores a scan listener and a service listener in static fields and
 * starts this activity. onCreate loads the scanner texts for the current language from the stored
 * config file; only when they are found does it start the scan with the LOGIN type and copy the
 * success and failure texts into two result objects. After a scan, the scanned value is added to
 * both objects and a confirm dialog is shown. Confirming starts TaskSendQR, whose outcome sends
 * objSuccess or objFailed as JSON text to the listener, while cancelling reports onCancel.
 * AAATracking records the start, each screen, cancels and the end result.
 */
package com.vellelia.truelifelogin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.zxing.integration.android.IntentIntegrator
import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.dialogs.DialogConfirmQR
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.tasks.TaskSendQR
import com.vellelia.truelifelogin.utils.AAATracking
import com.vellelia.truelifelogin.utils.FileSDK
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService

import org.json.JSONObject

class QRScannerActivity : Activity() {

    /**
     * The language-specific "scanner" section of the config, or null when the file or its "qr" or
     * "scanner" key is missing; when it is null, onCreate starts no scan.
     */
    private var configObject: JSONObject? = null
    private var trackingService: TrackingService? = null

    /**
     * Becomes true only in onSucceed; while it is false, onDestroy records a cancel event.
     */
    private var isConfirm = false
    /**
     * Each object gathers "value" from the scan plus "button", "msg_1" and "msg_2" from the
     * config, and is sent to the listener as JSON text.
     */
    private var objSuccess: JSONObject = JSONObject()
    private var objFailed: JSONObject = JSONObject()

    companion object {

        private var qrCallback: QRScanListener? = null
        private var serviceCallback: LoginServiceListener? = null
        private val TAG = QRScannerActivity::class.java.simpleName

        @JvmStatic
        fun openCamera(
            activity: Activity?,
            qrCallback: QRScanListener,
            serviceCallback: LoginServiceListener
        ) {
            if (activity != null && !activity.isFinishing) {
                this.qrCallback = qrCallback
                QRScannerActivity.serviceCallback = serviceCallback
                val callerIntent = Intent(activity, QRScannerActivity::class.java)
                activity.startActivity(callerIntent)
            }
        }
    }


    private fun addResultObject(result: String) {
        // Both objects get the same value, so whichever outcome occurs carries the scanned text;
        // put replaces any earlier value.
        objSuccess.put("value", result)
        objFailed.put("value", result)
    }

    /**
     * JSONObject.get throws if a key is missing, so the config section must hold all six keys.
     * Example: "failed_msg_1":"X" ends up as "msg_1":"X" in objFailed.
     */
    private fun bindResultObject(jsonObject: JSONObject) {
        objSuccess.put("button", jsonObject.get("successful_button"))
        objSuccess.put("msg_1", jsonObject.get("successful_msg_1"))
        objSuccess.put("msg_2", jsonObject.get("successful_msg_2"))

        objFailed.put("button", jsonObject.get("failed_button"))
        objFailed.put("msg_1", jsonObject.get("failed_msg_1"))
        objFailed.put("msg_2", jsonObject.get("failed_msg_2"))
    }

    private fun getQRConfigs(): JSONObject? {
        val result: JSONObject?
        val pref = PreferencesTrueID(this)

        // Only the file's presence is checked; its content must still parse as JSON, or the
        // constructor throws.
        if (FileSDK.isPresentJsonFile(this, KeyJson.fileAPIs)) {
            val jsonStr = FileSDK.readJsonFile(this, KeyJson.fileAPIs)
            var jsonObj = JSONObject(jsonStr)
            if (jsonObj.has("qr")) {
                val qrObj = jsonObj.getJSONObject("qr")
                if (qrObj.has("scanner")) {
                    val scannerObj = qrObj.getJSONObject("scanner")
                    // "en" reads the "en" block and every other language reads "th"; getJSONObject
                    // throws if that block is absent.
                    result = if (pref.language == "en") {
                        scannerObj.getJSONObject("en")
                    } else {
                        scannerObj.getJSONObject("th")
                    }
                } else {
                    result = null
                }
            } else {
                result = null
            }
        } else {
            result = null
            // Only a missing file is logged; missing "qr" or "scanner" keys return null without a
            // message.
            Logcat.w(TAG, "File configs is empty, please check init LoginService(...) and try again.")
        }

        return result
    }

    private fun openDialogConfirm(qrData: String) {
        // configObject is not null here, because the scan, and so this dialog, only happens when
        // the config was found.
        val qrDialog = DialogConfirmQR(this, configObject)
        qrDialog.setConfirmQRListener(object : DialogConfirmQR.ConfirmQRListener {

            override fun onCancel() {
                // record log
                AAATracking(trackingService, serviceCallback).event("QR_Login_Cancel", false)

                // callback listener
                qrCallback?.onCancel()
                finish()
            }

            override fun onConfirm() {
                // The task is started before finish; its callbacks later use the static listeners
                // and this instance's result objects.
                openTaskSendQR(qrData)
                finish()
            }
        })
        qrDialog.show()

        // record screen
        AAATracking(trackingService, serviceCallback).screen(this, "QR_LOGIN_CONFIRM")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        // The value is stored before the dialog opens, so both result objects carry it whichever
        // way the user chooses.
        if (result != null && result.contents != null) {
            addResultObject(result.contents)
            openDialogConfirm(result.contents)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            // A cancelled or unparsed scan goes straight to onCancel, without the confirm dialog.
            qrCallback?.onCancel()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingService = TrackingService(this)
        configObject = getQRConfigs()

        configObject?.let {
            // getString throws if "scan_msg_1" is missing from the config section.
            IntentIntegrator(this)
                .setCaptureActivity(CaptureActivityPortrait::class.java)
                .addExtra(CaptureActivityPortrait.TYPE_KEY, CaptureActivityPortrait.TYPE_LOGIN)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt(it.getString("scan_msg_1"))
                .setCameraId(0)
                .setOrientationLocked(true)
                .setBeepEnabled(false)
                .setBarcodeImageEnabled(false)
                .initiateScan()

            // Runs after initiateScan, but the scan result only arrives later in onActivityResult,
            // so both objects hold the config texts before the scanned value is added.
            bindResultObject(it)
        }

        // record log
        AAATracking(trackingService, serviceCallback).event("QR_Login_Start", true)

        // record screen
        AAATracking(trackingService, serviceCallback).screen(this, "QR_LOGIN_SCAN")
    }

    override fun onDestroy() {
        super.onDestroy()
        // A cancel is recorded on any exit where no send succeeded.
        if (!isConfirm) {
            // record event
            AAATracking(trackingService, serviceCallback).event("QR_Login_Cancel", false)
        }
    }

    fun openTaskSendQR(qrData: String) {
        // Gets this activity and the raw scanned text.
        val sendQR: TaskSendQR = TaskSendQR(this, qrData)
        sendQR.setQRSendingListener(object : TaskSendQR.QRSendingListener {
            override fun onFailed(error: String) {
                Logcat.w(TAG, "TaskSendQR >> onFailed : $error")

                // record log
                AAATracking(trackingService, serviceCallback).event("QR_Login_End", false)

                // The error text is only logged; the listener gets objFailed, such as
                // {"value":…,"button":…,"msg_1":…,"msg_2":…}.
                qrCallback?.onError(objFailed.toString())
            }

            override fun onSucceed() {
                Logcat.i(TAG, "TaskSendQR >> onSucceed()")
                // Keeps onDestroy from recording a cancel.
                isConfirm = true

                // record log
                AAATracking(trackingService, serviceCallback).event("QR_Login_End", true)

                // callback success
                qrCallback?.onSuccess(objSuccess.toString())
            }
        })
        // Outcomes come back later through the listener set above, not from this call.
        sendQR.execute()
    }
}
