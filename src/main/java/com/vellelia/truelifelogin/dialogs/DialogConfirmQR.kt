/*
 * Shows a full-screen confirmation for a QR scan login, fills its header, message and button from
 * a JSON object of texts, and reports the user's choice through ConfirmQRListener. The listener is
 * set with setConfirmQRListener after construction; until it is set, confirming or cancelling only
 * dismisses the dialog.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window

import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.views.CustomButtonText
import com.vellelia.truelifelogin.views.CustomTextView

import org.json.JSONException
import org.json.JSONObject

class DialogConfirmQR(context: Context?, msgObject: JSONObject?) : Dialog(context, android.R.style.Theme_Light) {

    private var _callback: ConfirmQRListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm_qr)
        // Stretches the dialog window to fill the screen in both directions.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        try {
            // If a key is missing, getString throws JSONException, which skips the text
            // assignments below and leaves the layout's texts in place; a null msgObject instead
            // yields null for all three, so each view shows the word null.
            val scanLogin = msgObject?.getString("scan_login")
            val confirmMessage = msgObject?.getString("confirm_msg_1")
            val confirmBtn = msgObject?.getString("confirm_button")

            val tvHeader = findViewById<CustomTextView>(R.id.textViewHeader)
            tvHeader.text = scanLogin ?: "null"

            val tvMessage = findViewById<CustomTextView>(R.id.textViewMessage)
            tvMessage.text = confirmMessage ?: "null"

            val btnConfirm = findViewById<CustomButtonText>(R.id.buttonConfirm)
            btnConfirm.text = confirmBtn ?: "null"
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Runs when the dialog is cancelled, for example by the back key; the dialog is dismissed
        // before onCancel is called.
        setOnCancelListener {
            dismiss()
            if (_callback != null) {
                _callback!!.onCancel()
            }
        }

        // Looked up again because the earlier reference exists only inside the try block, so this
        // click listener is attached even when reading the JSON failed.
        val btnConfirm = findViewById<CustomButtonText>(R.id.buttonConfirm)
        btnConfirm.setOnClickListener {
            dismiss()
            if (_callback != null) {
                _callback!!.onConfirm()
            }
        }
    }

    fun setConfirmQRListener(callback: ConfirmQRListener) {
        _callback = callback
    }

    interface ConfirmQRListener {
        fun onConfirm()

        fun onCancel()
    }

    companion object {
        private val TAG = DialogConfirmQR::class.java.simpleName
    }
}
