/*
 * Checks the stored client access token and returns either its decoded payload JSON or one of the
 * JWTError strings. check reads the token, the JWK set URL and the Android key id, preferring APIs
 * values over stored preferences. It then requires network access and a nonzero clock value, picks
 * a signing key from the remote JWK set and verifies the token with jose4j. On success it also
 * stores the token's expiry, moved 10 minutes earlier, in preferences.cache_timestamp. getBody and
 * getJson decode the token's middle segment without verifying it.
 */
package com.vellelia.truelifelogin.internal

import android.content.Context
import android.util.Base64
import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.httpclient.Validate
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwk.HttpsJwks
import org.jose4j.jwt.consumer.ErrorCodes
import org.jose4j.jwt.consumer.InvalidJwtException
import org.jose4j.jwt.consumer.JwtConsumerBuilder
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver
import org.jose4j.jwt.NumericDate
import org.json.JSONException
import org.json.JSONObject

class JWTUtilsSDK {

    companion object {

        private val TAG: String = JWTUtilsSDK::class.java.simpleName

        @JvmStatic
        fun check(context: Context): String {

            val preferences = PreferencesTrueID(context)
            val tokenJWT = preferences.access_token_client
            // The elvis operator takes the APIs value whenever it is non-null, even if it is
            // empty. Only a null falls back to the stored preference.
            val jwkPath = APIs.jwk_url ?: preferences.jwtUrl
            val kidAndroid = APIs.kid_android ?: preferences.kidAndroid

            if (jwkPath.isEmpty()) return JWTError.ERROR_NOT_INITIAL
            if (kidAndroid.isEmpty()) return JWTError.ERROR_NOT_INITIAL
            if (tokenJWT == null || tokenJWT.isEmpty()) return JWTError.ERROR_ACCESS_EMPTY
            if (!Validate.hasInternetAccess(context)) return JWTError.ERROR_INTERNET_ACCESS

            try {
                val currentTimeMs = UtilsSDK.getBestCurrentTime(context)
                // A zero from getBestCurrentTime is reported as ERROR_BAD_DATETIME before any
                // token work is done.
                if (currentTimeMs == 0L) return JWTError.ERROR_BAD_DATETIME

                // The payload is decoded here without verification just to read claims. If aud or
                // iss is missing, get throws JSONException, which the generic catch turns into
                // ERROR_EXCEPTION.
                val payloadJWT = getBody(tokenJWT)
                val payloadObject = JSONObject(payloadJWT)
                val aud = payloadObject.get("aud").toString()
                val iss = payloadObject.get("iss").toString()

                // The key list is fetched from jwkPath when jsonWebKeys is first read, and
                // HttpsJwks caches it for the loop. A fetch failure throws and becomes
                // ERROR_EXCEPTION.
                val jwks = HttpsJwks(jwkPath)
                var jwk: JsonWebKey? = null
                // The last key whose id contains the Android kid wins
                for (i in 0 until jwks.jsonWebKeys.size) {
                    // contains is a substring match, not equality. For example, with key ids
                    // a-android-1 and b-android-2 and kid android, both match and b-android-2 is
                    // kept.
                    jwk = if (jwks.jsonWebKeys[i].keyId.contains(kidAndroid)) jwks.jsonWebKeys[i] else jwk
                }
                // Without a matching key, verification is not attempted at all.
                if (jwk == null) return JWTError.ERROR_JWT_WEB_KEY

                // Verifies the token against the expected issuer and, as audience, this client's id and returns its claims
                val jwtClaims = JwtConsumerBuilder()
                        .setRequireExpirationTime()
                        .setAllowedClockSkewInSeconds(3600)
                        .setRequireSubject()
                        .setExpectedIssuer(iss)
                        .setExpectedAudience(preferences.client_id)
                        .setVerificationKeyResolver(HttpsJwksVerificationKeyResolver(jwks))
                        .setVerificationKey(jwk.key)
                        .setRelaxVerificationKeyValidation()
                        .build()
                        .processToClaims(tokenJWT)

                // expirationTime is non-null here because setRequireExpirationTime makes
                // processToClaims throw when exp is absent.
                val numberDate = jwtClaims.expirationTime

                val JWTCurrExpTime = getExpTime(numberDate.value)
                // The adjusted expiry is saved before the expiry comparison, so it is written even
                // when JWT_TIME_EXPIRE is returned.
                preferences.cache_timestamp = JWTCurrExpTime

                val dateCurrExp = NumericDate.fromSeconds(JWTCurrExpTime)
                val dateCurrent = NumericDate.fromSeconds(currentTimeMs)
                // isBefore is strict, so an adjusted expiry equal to the current value still
                // passes.
                if (dateCurrExp.isBefore(dateCurrent)) {
                    return JWTError.JWT_TIME_EXPIRE
                }

                return payloadJWT

            } catch (e: InvalidJwtException) {
                // Only expiry and an invalid signature get their own codes. Every other validation
                // failure becomes ERROR_JWT_INVALID.
                if (e.hasErrorCode(ErrorCodes.EXPIRED)) {
                    return JWTError.JWT_TIME_EXPIRE
                }
                if (e.hasErrorCode(ErrorCodes.SIGNATURE_INVALID)) {
                    return JWTError.JWT_SIGNATURE_INVALID
                }

                e.printStackTrace()
                return JWTError.ERROR_JWT_INVALID
            } catch (e: Exception) {
                e.printStackTrace()
                return JWTError.ERROR_EXCEPTION
            }

        }

        private fun getJson(strEncoded: String): String {
            // URL_SAFE decodes the base64url alphabet used in JWT segments. Malformed input makes
            // decode throw IllegalArgumentException, which check's generic catch reports as
            // ERROR_EXCEPTION.
            val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
            return String(decodedBytes, Charset.forName("UTF-8"))
        }

        fun getBody(bodyJWT: String): String {
            return try {
                // For h.p.s, the text after the first dot is p.s and the text before the next dot
                // is p. A string with no dots passes through whole, because both calls return the
                // input when the delimiter is missing.
                val strSubFirst = bodyJWT.substringAfter(".")
                val strEncoded = strSubFirst.substringBefore(".")
                getJson(strEncoded);
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace();
                JWTError.ERROR_JSON_ENCODE;
            }

        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getErrorCode(error: String): JSONObject {
            val jsonObject = JSONObject()
            val errorCode = error.substringAfter("#")
            jsonObject.put("code", errorCode)
            return jsonObject
        }

        // Expiry time moved 10 minutes earlier
        fun getExpTime(expTime: Long): Long {
            // For example, an exp of 1000 seconds gives 400, because ten minutes is 600 seconds.
            return expTime - TimeUnit.MINUTES.toSeconds(10)
        }
    }


}
