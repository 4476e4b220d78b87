/*
 * Decides whether a server error code falls in a fixed set of five codes, each named for an
 * invalid token, account, timeout or missing client id.
 */
package com.vellelia.truelifelogin.constants

object SDKServerInvalid {
    private const val REFRESH_TOKEN = "1403001"
    private const val ACCESS_TOKEN = "1403002"
    private const val ACCOUNT = "1400034"
    private const val ACCESS_TIME_OUT = "3001"
    private const val MISSING_CLIENT_ID = "4045"

    private val listInvalid = listOf(REFRESH_TOKEN, ACCESS_TOKEN, ACCOUNT, ACCESS_TIME_OUT, MISSING_CLIENT_ID)

    /**
     * Exact string match: "1403001" returns true, while "1403001 " or any unlisted code returns
     * false.
     */
    fun isRevoke(code: String) = listInvalid.any { it == code }
}
