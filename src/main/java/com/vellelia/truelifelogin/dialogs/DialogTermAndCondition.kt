/*
 * Shows a full-screen dialog whose WebView loads the given url with JavaScript enabled, and closes
 * it on the back key or the close button. A cancel reports onCanceled to the LoginServiceListener
 * set through setOnDialogTermAndCondition, or logs a message naming pf.client_class when no
 * listener is set.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button

import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID

class DialogTermAndCondition(val activity: Activity, openUrl: String, val pf: PreferencesTrueID) : Dialog(activity) {

    private var serviceListener: LoginServiceListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.webview_term_and_condition)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        setOnCancelListener {
            dismiss()
            if (serviceListener != null) {
                serviceListener?.onCanceled()
            } else {
                // Builds the log text from trueid_error_implement with the client class and the
                // name of the callback that was not delivered.
                Logcat.i(TAG, activity.getString(R.string.trueid_error_implement, pf.client_class, "onCanceled()"))
            }
        }

        webView.loadUrl(openUrl)
        webView.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) run {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> dismiss()
                }
            }
            // Returning false leaves every key event unconsumed, so other handlers still receive
            // it.
            false
        }

        // The close button, like the back key handler above, calls dismiss rather than cancel, so
        // the cancel listener and onCanceled do not run for either.
        findViewById<Button>(R.id.btnClose).setOnClickListener { dismiss() }
    }

    fun setOnDialogTermAndCondition(serviceListener: LoginServiceListener) {
        this.serviceListener = serviceListener
    }

    companion object {
        private val TAG = DialogTermAndCondition::class.java.simpleName
    }

}
