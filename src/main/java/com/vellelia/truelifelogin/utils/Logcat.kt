/*
 * Wraps android.util.Log so that every tag shows as "TrueSDK(tag)" and messages are written only
 * in debug builds. Each level has a two-argument form that passes always = false and a
 * three-argument form in which always = true forces output whatever BuildVariant.DEBUG is.
 */
package com.vellelia.truelifelogin.utils

import android.util.Log
import com.vellelia.truelifelogin.interfaces.BuildVariant

class Logcat {

    companion object {

        /**
         * For example, tag "FileSDK" becomes "TrueSDK(FileSDK)".
         */
        private fun getPrefix(tag: String): String {
            return "TrueSDK($tag)"
        }

        @JvmStatic fun v(tag: String, message: String) {
            v(tag, message, false)
        }

        @JvmStatic fun v(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always)
                Log.v(Logcat.getPrefix(tag), message)
        }

        @JvmStatic fun d(tag: String, message: String) {
            d(tag, message, false)
        }

        @JvmStatic fun d(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always)
                Log.d(Logcat.getPrefix(tag), message)
        }

        @JvmStatic fun i(tag: String, message: String) {
            i(tag, message, false)
        }

        @JvmStatic fun i(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always)
                Log.i(Logcat.getPrefix(tag), message)
        }

        @JvmStatic fun w(tag: String, message: String) {
            w(tag, message, false)
        }

        @JvmStatic fun w(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always)
                Log.w(Logcat.getPrefix(tag), message)
        }

        @JvmStatic fun e(tag: String, message: String) {
            e(tag, message, false)
        }

        @JvmStatic fun e(tag: String, message: String, always: Boolean) {
            // Error logs follow the same gate, so FileSDK's error messages are dropped in release
            // builds unless always is passed.
            if (BuildVariant.DEBUG || always)
                Log.e(Logcat.getPrefix(tag), message)
        }
    }
}
