/*
 * Collects the result strings and page path words used during verification, such as signin,
 * signup, recovery and mapping, plus one helper that tests a url for the trueid scheme.
 */
package com.vellelia.truelifelogin.constants

class KeyVerification {
    companion object {
        const val codeSuccess = "code_success"
        const val resLogin = "login_success"
        const val resRegister = "register_success"
        const val resForgotPassword = "forgotpassword_success"
        const val resMapSuccess = "mapping_success"
        const val resMapFailed = "mapping_failed"
        const val resMapAlready = "mapping_already"

        // True when the url is a redirect back to the trueid scheme
        fun isSuccess(url: String): Boolean {
            return (url.startsWith("trueid://?")
                    || url.startsWith("trueid://"))
        }

        /**
         * Each Start variant is the same word with a trailing ?, so signin and signin? are
         * distinct values.
         */
        const val caseSignIn = "signin"
        const val caseSignInStart = "signin?"

        const val caseSignUp = "signup"
        const val caseSignUpStart = "signup?"

        const val casePolicy = "policy"
        const val caseTermOfUse = "termofuse"

        const val caseVerify = "verify"
        const val caseMapping = "mapping"
        const val caseMappingStart = "mapping?"
        const val caseSignOTP = "signup/otp"

        const val caseRecovery = "recovery"
        const val caseRecoveryStrat = "recovery?"
        const val caseRecoveryOTP = "recovery/otp"
    }
}
