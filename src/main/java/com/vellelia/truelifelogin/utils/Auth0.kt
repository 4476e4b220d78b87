package com.vellelia.truelifelogin.utils

import android.util.Base64

import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom

import org.json.JSONObject

/**
 * Creates the PKCE code verifier and code challenge, and extracts them from an authorize URL.
 */
object Auth0 {

    fun createCodeVerifier(): String {

        val sr = SecureRandom()
        // 32 random bytes encode to 43 base64url characters without padding.
        val code = ByteArray(32)
        sr.nextBytes(code)

        return Base64.encodeToString(code, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
                .ifEmpty {
                    ""
                }
    }

    fun createCodeChallenge(verifier: String): String {

        // The verifier is base64url text, so toByteArray gives the same bytes as ASCII. The
        // 32-byte digest encodes to 43 characters.
        val bytes = verifier.toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        md.update(bytes, 0, bytes.size)
        val digest = md.digest()

        return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    /**
     * Random state.
     */
    fun randomState(): String {

        // This is a non-negative value below 2^128, written in decimal with at most 39 digits.
        return BigInteger(128, SecureRandom()).toString()
    }

    /**
     * Splits the verifier wrapped in braces and the state parameter out of the URL.
     */
    fun snipVerifierObject(fullURL: String): JSONObject {

        // substringAfter and substringBefore return the whole input when the delimiter is missing.
        // For example, "h?state=ab&x=1{v}" gives verifier "v", state "ab" and auth_url
        // "h?state=ab&x=1".
        val sniffVerify = fullURL.substringAfter("{").substringBefore("}")
        val sniffState = fullURL.substringAfter("state=").substringBefore("&")
        val sniffURL = fullURL.replace("{$sniffVerify}", "")

        val json = JSONObject().apply {
            put("state", sniffState)
            put("code_verifier", sniffVerify)
            put("auth_url", sniffURL)
        }

        return json
    }
}
