/*
 * Names two token error codes; SDKServerInvalid lists the same values.
 */
package com.vellelia.truelifelogin.constants

class KeyErrorCode {
    companion object {
         const val InvalidAccessToken = "1403002"
         const val InvalidRefreshToken = "1403001"
    }
}
