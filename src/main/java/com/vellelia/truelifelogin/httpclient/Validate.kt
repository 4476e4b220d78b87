/*
 * Decides whether the device can really reach the internet. hasInternetAccess first asks
 * ConnectivityManager for the active network. Only if that network is connected does it make a
 * real HTTP request to a URL that should answer 204 with an empty body. A null context is logged
 * and counts as no access.
 */
package com.vellelia.truelifelogin.httpclient

import android.content.Context
import android.net.ConnectivityManager
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.Logcat
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class Validate {
    companion object {
        private val TAG: String = Validate::class.java.simpleName

        private fun checkInternetAccess(): Boolean {
            try {
                val urlc = URL(APIs.url_google_204).openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close")
                // Only the connect timeout is set here, at 1.5 seconds.
                urlc.connectTimeout = 1500
                urlc.connect()
                // Only an empty 204 response counts as access. Any other status, or a response
                // that has a body, returns false, and an IOException also ends in false below.
                return urlc.responseCode == 204 && urlc.contentLength == 0
            } catch (e: IOException) {
                e.printStackTrace()
                Logcat.e(TAG, "ERROR IOException : " + e.message)
            }

            return false
        }

        @JvmStatic
        fun hasInternetAccess(context: Context?): Boolean {
            if (context != null) {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                // The && short-circuits, so the HTTP probe runs only when the system reports a
                // connected network.
                return activeNetwork != null && activeNetwork.isConnected && checkInternetAccess()
            } else {
                printNull("Context >> hasInternetAccess")
            }
            return false
        }

        /**
         * Logs the given name as a null argument under this class's tag.
         */
        fun printNull(name: String) {
            Logcat.e(TAG, "Argument '" + name + "' is null")
        }
    }
}
