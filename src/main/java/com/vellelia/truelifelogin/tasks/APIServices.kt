/*
 * Builds the query strings for the login, register, verify and recovery requests. Each starts with
 * a shared prefix from mergeQuery that holds a fresh state, PKCE code challenge and code verifier.
 * Each public method then appends device, location, IP, language and flow values read from
 * PreferencesTrueID through string templates. Since every call runs mergeQuery, each returned
 * query carries its own new verifier and state.
 */
package com.vellelia.truelifelogin.tasks

import com.vellelia.truelifelogin.utils.Auth0
import com.vellelia.truelifelogin.utils.PreferencesTrueID

object APIServices {


    private fun mergeQuery(pf: PreferencesTrueID): String {
        // A new verifier is created on every call, and the challenge is derived from it. The S256
        // method named below tells the server the challenge is the SHA-256 form used by PKCE, so
        // verifier and challenge must come from the same call.
        val codeVerifier = Auth0.createCodeVerifier()
        val codeChallenge = Auth0.createCodeChallenge(codeVerifier)

        // The code verifier is appended in braces after the redirect uri
        return "?device=android"
                .plus("&state=${Auth0.randomState()}")
                .plus("&code_challenge=$codeChallenge")
                .plus("&code_challenge_method=S256")
                .plus("&client_id=${pf.client_id}")
                .plus("&redirect_uri=${pf.reDirectUrl}{$codeVerifier}")

    }

    @Throws(Throwable::class)
    fun getQueryLogin(preferences: PreferencesTrueID): String {
        // Login and register produce the same parameter set, including scope and root_token=1, and
        // differ only by method name.
        return mergeQuery(preferences)
                .plus("&device_id=${preferences.android_id}")
                .plus("&device_model=${preferences.android_model}")
                .plus("&latlong=${preferences.location}")
                .plus("&ip_address=${preferences.ip_address}")
                .plus("&flow=${preferences.client_flow}")
                .plus("&lang=${preferences.language}")
                .plus("&scope=${preferences.scope}")
                .plus("&root_token=1")


    }

    @Throws(Throwable::class)
    fun getQueryRegister(preferences: PreferencesTrueID): String {
        return mergeQuery(preferences)
                .plus("&device_id=${preferences.android_id}")
                .plus("&device_model=${preferences.android_model}")
                .plus("&latlong=${preferences.location}")
                .plus("&ip_address=${preferences.ip_address}")
                .plus("&flow=${preferences.client_flow}")
                .plus("&lang=${preferences.language}")
                .plus("&scope=${preferences.scope}")
                .plus("&root_token=1")
    }

    @Throws(Throwable::class)
    fun getQueryVerify(preferences: PreferencesTrueID): String {
        // Verify is the only query that carries the stored access token. It sends neither flow nor
        // scope.
        return mergeQuery(preferences)
                .plus("&access_token=${preferences.access_token_client}")
                .plus("&device_id=${preferences.android_id}")
                .plus("&device_model=${preferences.android_model}")
                .plus("&latlong=${preferences.location}")
                .plus("&ip_address=${preferences.ip_address}")
                .plus("&lang=${preferences.language}")
    }

    @Throws(Throwable::class)
    fun getQueryRecovery(preferences: PreferencesTrueID): String {
        // Recovery sends flow but neither scope nor root_token.
        return mergeQuery(preferences)
                .plus("&device_id=${preferences.android_id}")
                .plus("&device_model=${preferences.android_model}")
                .plus("&latlong=${preferences.location}")
                .plus("&ip_address=${preferences.ip_address}")
                .plus("&lang=${preferences.language}")
                .plus("&flow=${preferences.client_flow}")

    }
}
