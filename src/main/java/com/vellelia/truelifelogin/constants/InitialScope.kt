/*
 * Groups the scope strings, from email to references, as constants on a companion object.
 */
package com.vellelia.truelifelogin.constants

class InitialScope {
    companion object {
        const val EMAIL = "email"
        const val MOBILE = "mobile"
        const val PROFILE = "public_profile"
        const val REFERENCE = "references"
    }
}
