/*
 * Holds the SDK version and one process-wide flag marking a token refresh in progress: the start
 * and finish calls set and clear it, and onApplicationCreate resets it.
 */
package com.vellelia.truelifelogin.authentication

object TrueIDSDK {

    fun versionName() = "4.3.3"

    fun versionCode() = 433

    private var isTokenRefreshing = false

    internal fun startRefreshTokenTask() {
        isTokenRefreshing = true
    }

    internal fun finishRefreshTokenTask() {
        isTokenRefreshing = false
    }

    fun isTokenRefreshing() = isTokenRefreshing

    fun onApplicationCreate() {
        isTokenRefreshing = false
    }
}
