/*
 * Watches a verification WebView's page loads, forwards page start, finish and error events to
 * OnVerificationClientListener, and turns a stalled load into a timeout error. Each onPageStarted
 * sets the shared timeOut flag and starts a thread that checks it after waitTime; onPageFinished
 * clears it. A URL that satisfies KeyVerification.isSuccess is intercepted, and its decoded JSON
 * part and base URL go to onDataResult. SSL errors show an alert whose Close button reports a
 * handshake failure.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vellelia.truelifelogin.constants.KeyVerification
import com.vellelia.truelifelogin.utils.Logcat
import java.net.URLDecoder

class WebClientVerification(val activity: Activity?,
                            private val callback: OnVerificationClientListener) : WebViewClient() {

    companion object {
        private val TAG = WebClientVerification::class.java.simpleName
    }

    /**
     * The timer in onPageStarted reads this flag. onPageStarted sets it and onPageFinished clears
     * it, so a timeout is reported only if the flag is true 30 s after a page starts.
     */
    var timeOut = false
    /**
     * Value in milliseconds, so 30000 is 30 s; it is converted to Long for Thread.sleep.
     */
    val waitTime = 30000

    override fun onPageFinished(view: WebView?, url: String) {
        timeOut = false
        callback.onPageFinished(url)
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        callback.onPageStarted(url)
        timeOut = true
        // After waitTime, report a timeout if the flag is still set and the page still shows
        Thread(object : Runnable {
            override fun run() {
                synchronized(this) {
                    try {
                        Thread.sleep(waitTime.toLong())
                        // The check is posted to the UI thread because it reads view state and
                        // calls the listener. With a null activity no timeout is ever reported.
                        activity?.runOnUiThread {
                            // The flag is shared by all loads, so a timer reports if any load is
                            // unfinished when it expires. The URL reported is the one that started
                            // this timer.
                            if (timeOut && view?.isShown == true) {
                                callback.onReceivedError(
                                    WebViewClient.ERROR_TIMEOUT,
                                    "ERROR_TIMEOUT",
                                    url
                                )
                            }
                        }
                    } catch (e: InterruptedException) {
                        // An interrupted timer only prints the stack trace and reports nothing.
                        e.printStackTrace()
                    }
                }
            }
        }).start()
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
        Logcat.e(TAG, "\nonReceivedError <errorCode> : $errorCode" +
                "\nonReceivedError <description> : $description" +
                "\nonReceivedError <failingUrl> : $failingUrl")

        callback.onReceivedError(errorCode, description, failingUrl)
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        // With a null activity, no alert appears and no SSL error reaches the callback.
        if (activity != null) {
            AlertDialog.Builder(activity)
                    .setMessage("There is a problem with this website certificate.")
                    .setNegativeButton("Close") { _, _ ->
                        val url = view?.url ?: "web view null from ssl error"
                        callback.onReceivedError(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "ERROR_FAILED_SSL_HANDSHAKE", url)
                    }.create().show()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        var result = false
        // A null URL returns false, leaving the WebView to load it normally.
        if(url != null) {
            Logcat.i(TAG, "raw : $url")
            val condition = KeyVerification.isSuccess(url)
            if (condition) {
                // Returning true stops the WebView from loading the success URL itself.
                result = true
                val rawUrl = URLDecoder.decode(url, "UTF-8")
                val data = rawUrl.substring(rawUrl.indexOf("{").coerceAtLeast(0))
                val type = rawUrl.substringBefore("?")
                callback.onDataResult(data, type)
            }
        }
        
        return result
    }

    interface OnVerificationClientListener {
        fun onPageStarted(url: String)
        fun onPageFinished(url: String)
        fun onReceivedError(errorCode: Int, description: String, failingUrl: String)
        /**
         * Called with the JSON from the first "{" on (or the whole URL when it has none) as the
         * first argument and the URL part before "?" as the second.
         */
        fun onDataResult(data: String, type: String)
    }
}
