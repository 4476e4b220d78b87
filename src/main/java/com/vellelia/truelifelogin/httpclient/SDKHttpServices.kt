/*
 * Builds the request bodies for the login service endpoints and sends each one through a new
 * SDKHttpClient, returning its envelope. Most calls are form posts: parameters go into a
 * Uri.Builder, and its encodedQuery, such as "code=a%20b&grant_type=authorization_code&...",
 * becomes the POST body; only bindingTrueMoney sends raw JSON. Device, client and location fields
 * come from the PreferencesTrueID in pf, except that getProfileServer and logout read the pref
 * passed in, and loginFromNative takes only client_id from it. Server time is available two ways:
 * getServerTime through an HTTP endpoint and serverTimeNTP through an NTP query.
 */
package com.vellelia.truelifelogin.httpclient

import android.content.Context
import android.net.Uri
import android.os.StrictMode
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK
import org.apache.commons.net.ntp.NTPUDPClient
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress

class SDKHttpServices(private val context: Context) {

    /**
     * Created once per SDKHttpServices and read by most methods for the client and device values.
     */
    private var pf: PreferencesTrueID = PreferencesTrueID(context)

    /**
     * Sends JSON as raw data with accessToken as the bearer, so the JSON content type is set.
     */
    fun bindingTrueMoney(ids: String, accessToken: String): JSONObject {
        val json = JSONObject()
        json.put("binding_ids", ids)
        json.put("device_id", pf.android_id)

        return SDKHttpClient(context).post(APIs.tmn_binding_url, json.toString(), accessToken, true)
    }

    /**
     * Exchanges an authorization code under the OAuth PKCE pattern, where verifier is sent as
     * code_verifier, without an Authorization header.
     */
    fun exchangeAuthorization(verifier: String, code: String): JSONObject {
        val builder = Uri.Builder()
        builder.appendQueryParameter("code", code)
        builder.appendQueryParameter("grant_type", "authorization_code")
        builder.appendQueryParameter("client_id", pf.client_id)
        builder.appendQueryParameter("device_id", pf.android_id)
        builder.appendQueryParameter("device_model", pf.android_model)
        builder.appendQueryParameter("latlong", pf.location)
        builder.appendQueryParameter("ip_address", pf.ip_address)
        builder.appendQueryParameter("code_verifier", verifier)
        builder.appendQueryParameter("root_token", "1")
        builder.appendQueryParameter("redirect_uri", pf.reDirectUrl)

        // The builder holds only query parameters, so encodedQuery is the percent-encoded
        // "key=value&..." string that serves as the form body.
        val query = builder.build().encodedQuery

        return SDKHttpClient(context).post(APIs.api_get_token_url, query, "")

    }

    /**
     * Takes the location, IP and bearer token from the given pref, not from pf.
     */
    fun getProfileServer(pref: PreferencesTrueID): JSONObject {

        val builder = Uri.Builder()
        builder.appendQueryParameter("ip_address", pref.ip_address)
        builder.appendQueryParameter("latlong", pref.location)

        val query = builder.build().encodedQuery
        return SDKHttpClient(context).post(APIs.api_get_user_info_url, query, pref.access_token_client)

    }

    /**
     * Synchronized on this instance. It returns 0 when the request fails, the code is not 200, or
     * data has no "date" key; for example, data {"date":42} yields 42.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun getServerTime(): Long {
        val jsonResult = SDKHttpClient(context).get(APIs.api_server_time)
        var time: Long = 0
        // Read before the code check; parser envelopes always hold data, but the empty object from
        // a failed request does not, so it reads as an empty object with no code.
        val data = jsonResult.optJSONObject(SDKJsonParser.DATA) ?: JSONObject()
        if (jsonResult.optInt(SDKJsonParser.CODE) == 200) {
            if (data.has("date")) {
                time = data.getLong("date")
            }
        }

        return time
    }

    /**
     * Plain GET to the given URL, with the same 409 and 503 envelopes when the URL is empty or the
     * device is offline.
     */
    fun loadFireBase(urlFireBase: String): JSONObject {

        return SDKHttpClient(context).get(urlFireBase)
    }

    fun loginFromNative(user: String, pass: String, pref: PreferencesTrueID): JSONObject {
        val builder = Uri.Builder()
        builder.appendQueryParameter("username", user)
        // The password goes through UtilsSDK.encode first, and the builder then percent-encodes
        // the result.
        builder.appendQueryParameter("password", UtilsSDK.encode(pass))
        builder.appendQueryParameter("client_id", pref.client_id)
        builder.appendQueryParameter("grant_type", "password")
        builder.appendQueryParameter("scope", pf.scope)
        builder.appendQueryParameter("state", "1")
        builder.appendQueryParameter("extras", "android")
        builder.appendQueryParameter("device_id", pf.android_id)
        builder.appendQueryParameter("device_model", pf.android_model)
        builder.appendQueryParameter("latlong", pf.location)
        builder.appendQueryParameter("root_token", "1")
        builder.appendQueryParameter("ip_address", pf.ip_address)

        val query = builder.build().encodedQuery
        return SDKHttpClient(context).post(APIs.api_get_token_url, query, "")

    }

    fun logout(pref: PreferencesTrueID): JSONObject {
        val builder = Uri.Builder()
        builder.appendQueryParameter("ip_address", pref.ip_address)
        builder.appendQueryParameter("client_id", pref.client_id)
        builder.appendQueryParameter("device_model", pref.android_model)
        builder.appendQueryParameter("latlong", pref.location)

        val query = builder.build().encodedQuery

        return SDKHttpClient(context).post(APIs.revoke_url, query, pref.access_token_client)

    }

    /**
     * scope is appended only for a root refresh; the other fields are always sent.
     */
    fun postRefreshToken(refreshToken: String, isRoot: Boolean): JSONObject {
        val builder = Uri.Builder()
        builder.appendQueryParameter("client_id", pf.client_id)
        builder.appendQueryParameter("grant_type", "refresh_token")
        builder.appendQueryParameter("refresh_token", refreshToken)
        builder.appendQueryParameter("device_id", pf.android_id)
        builder.appendQueryParameter("device_model", pf.android_model)
        builder.appendQueryParameter("latlong", pf.location)
        builder.appendQueryParameter("ip_address", pf.ip_address)
        if (isRoot) {
            builder.appendQueryParameter("scope", pf.scope)
        }

        val query = builder.build().encodedQuery

        // When APIs.api_get_token_url is null, the URL stored in preferences is used instead.
        return SDKHttpClient(context).post(APIs.api_get_token_url
                ?: pf.apiGetTokenUrl, query, "")
    }

    fun sendQRData(qrData: String): JSONObject {
        val builder = Uri.Builder()
        builder.appendQueryParameter("client_id", pf.client_id)
        builder.appendQueryParameter("grant_type", "qr_code")
        builder.appendQueryParameter("scope", pf.scope)
        builder.appendQueryParameter("device_id", pf.android_id)
        builder.appendQueryParameter("device_model", pf.android_model)
        builder.appendQueryParameter("latlong", pf.location)
        builder.appendQueryParameter("ip_address", pf.ip_address)
        // The stored client refresh token travels with the scanned QR data in the same form body.
        builder.appendQueryParameter("refresh_token", pf.refresh_token_client)
        builder.appendQueryParameter("qr_data", qrData)


        val query = builder.build().encodedQuery

        return SDKHttpClient(context).post(APIs.api_auth_qrcode, query, "")
    }

    @Throws(IOException::class)
    fun serverTimeNTP(): Long {

        val ntpServer = APIs.api_server_ntp ?: APIs.external_ntp_google
        // permitAll replaces the calling thread's StrictMode policy for the rest of that thread's
        // life, so network access on it is no longer flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        val timeClient = NTPUDPClient()
        // A reply that does not come within 10 s throws SocketTimeoutException, an IOException
        timeClient.defaultTimeout = 10000
        // A failed DNS lookup throws UnknownHostException, an IOException, which propagates to the
        // caller.
        val inetAddress = InetAddress.getByName(ntpServer)
        val timeInfo = timeClient.getTime(inetAddress)

        // Seconds since the epoch, or 0 when no transmit time came back
        return timeInfo?.message?.transmitTimeStamp?.time?.div(1000) ?: 0L
    }

    /**
     * Sends only the login code, root_token and scope, with no client or device fields.
     */
    fun tokenFromCode(loginCode: String): JSONObject {
        val builder = Uri.Builder()
        builder.appendQueryParameter("login_code", loginCode)
        builder.appendQueryParameter("root_token", "1")
        builder.appendQueryParameter("scope", pf.scope)

        val query = builder.build().encodedQuery

        return SDKHttpClient(context).post(APIs.api_get_token_url, query, "")

    }


}
