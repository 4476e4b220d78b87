/*
 * Sends HTTPS GET and POST requests and returns the outcome as a JSONObject instead of throwing.
 * Each request method first rejects a null or empty URL with a 409 envelope, then returns a 503
 * envelope when Validate reports no internet access, and only then opens the connection. On status
 * 200 it reads the body from the input stream, otherwise from the error stream, and wraps it with
 * the code through SDKJsonParser.parser. Any exception is logged and leaves the empty JSONObject
 * the method started with, which has no code or data keys, so callers must handle that shape too.
 */
package com.vellelia.truelifelogin.httpclient

import android.content.Context
import com.vellelia.truelifelogin.constants.JWTError
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.UtilsSDK
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Keeps only the Context, which is used for the internet-access check, and holds no per-request
 * state, so SDKHttpServices creates a new instance for each call.
 */
class SDKHttpClient(val context: Context) {
    companion object {
        private val TAG = SDKHttpClient::class.java.simpleName
    }

    /**
     * Milliseconds, applied to both connect and read, so each phase can block for up to 10 s.
     */
    private val timeout = 10000

    /**
     * Rebuilt on every read as {"error": code for an empty URL}; it is paired with 409 and so ends
     * up under data in the envelope.
     */
    private val jsonConflict: String
        get() {
            val json = JSONObject()
            val error = UtilsSDK.getErrorCode(JWTError.ERROR_EMPTY_URL)
            json.put("error", error)
            return json.toString()
        }

    /**
     * Paired with 503 when the device has no internet access; like jsonConflict, it becomes the
     * data object of a failed envelope.
     */
    private val jsonNoContent: String
        get() {
            val json = JSONObject()
            val error = UtilsSDK.getErrorCode(JWTError.ERROR_INTERNET_ACCESS)
            json.put("error", error)
            return json.toString()
        }

    @get:Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    private val noSSLv3SocketFactory: NoSSLv3SocketFactory
        get() {
            val sslcontext = SSLContext.getInstance("TLSv1")

            sslcontext.init(null, null, null)
            val nssf = sslcontext.socketFactory
            return NoSSLv3SocketFactory(nssf)
        }

    /**
     * The result is the parser envelope: status success only for code 200, otherwise failed with
     * the server's body as data.
     */
    fun get(baseUrl: String?): JSONObject {
        var sdkJsonObject = JSONObject()
        try {
            // The URL check comes before the network check, so an empty URL gives 409 even when
            // the device is offline.
            if (baseUrl != null && !baseUrl.isEmpty()) {
                if (!Validate.hasInternetAccess(context)) {
                    return SDKJsonParser.parser(jsonNoContent, 503)
                }
                val url = URL(baseUrl)

                // The cast throws ClassCastException for a plain http URL; the catch below turns
                // that into the empty result.
                val urlConnection = url.openConnection() as HttpsURLConnection

                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = timeout
                urlConnection.readTimeout = timeout
                // Reading responseCode sends the request and blocks until headers arrive or a
                // timeout throws.
                val responseCode = urlConnection.responseCode
                // Only exactly 200 counts as success; every other code, including other 2xx codes,
                // takes the error-stream branch.
                if (responseCode == 200) {
                    val `in` = BufferedInputStream(urlConnection.inputStream)
                    var resultJsonObject = ""

                    // readText pulls the whole body into memory, and use closes the reader along
                    // with the stream it wraps.
                    BufferedReader(InputStreamReader(`in`, Charsets.UTF_8)).use {
                        resultJsonObject = it.readText()
                    }

                    `in`.close()
                    urlConnection.disconnect()

                    Logcat.i(TAG, "HTTP SUCCESS : " + resultJsonObject)
                    // For example, a 200 body of {"date":42} becomes {timestamp, status:"success",
                    // code:200, data:{"date":42}}.
                    sdkJsonObject = SDKJsonParser.parser(resultJsonObject, responseCode)
                } else {
                    // An error body is parsed like a success body; if it is not a JSON object, the
                    // parser replaces it with code 9999.
                    val `in` = BufferedInputStream(urlConnection.errorStream)
                    var resultJsonObject = ""
                    BufferedReader(InputStreamReader(`in`, Charsets.UTF_8)).use {
                        resultJsonObject = it.readText()
                    }

                    `in`.close()
                    urlConnection.disconnect()

                    Logcat.e(TAG, "HTTP ERROR : " + resultJsonObject)
                    sdkJsonObject = SDKJsonParser.parser(resultJsonObject, responseCode)
                }
            } else {
                sdkJsonObject = SDKJsonParser.parser(
                        jsonConflict,
                        409
                )
            }


        } catch (e: Exception) {
            // Covers malformed URLs, timeouts and I/O failures; the caller then receives an empty
            // JSONObject rather than an envelope.
            Logcat.e(TAG, "Exception : " + e)
        }

        return sdkJsonObject

    }

    /**
     * Forwards with isRaw false, so no JSON content type is set and the data goes out as the body
     * unchanged.
     */
    fun post(baseUrl: String?, data: String?, bearer: String): JSONObject {
        return post(baseUrl, data, bearer, false)
    }

    fun post(baseUrl: String?, query: String?, header: String, isRaw: Boolean): JSONObject {
        var sdkJsonObject = JSONObject()
        try {

            if (baseUrl != null && !baseUrl.isEmpty()) {

                if (!Validate.hasInternetAccess(context)) {
                    return SDKJsonParser.parser(jsonNoContent, 503)
                }
                val url = URL(baseUrl)
                val urlConnection = url.openConnection() as HttpsURLConnection

                // An empty header string means no Authorization header; the form posts in
                // SDKHttpServices pass "" this way.
                if (!header.isEmpty()) {
                    urlConnection.setRequestProperty("Authorization", "Bearer $header")
                }

                if (isRaw) {
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                }

                urlConnection.requestMethod = "POST"
                urlConnection.connectTimeout = timeout
                urlConnection.readTimeout = timeout
                urlConnection.doInput = true
                // doOutput must be set before outputStream is requested, because that stream is
                // what carries the POST body.
                urlConnection.doOutput = true

                val os = urlConnection.outputStream

                // A null query still opens and closes the output stream, so the request is sent
                // with an empty body.
                if (query != null) {
                    val writer = BufferedWriter(OutputStreamWriter(os, Charsets.UTF_8))
                    writer.write(query)
                    writer.flush()
                    writer.close()
                }
                os.close()

                // Asked only after the body stream is closed, so the request is complete before
                // the response is read.
                val responseCode = urlConnection.responseCode
                if (responseCode == 200) {
                    val `in` = BufferedInputStream(urlConnection.inputStream)
                    var resultJsonObject = ""
                    BufferedReader(InputStreamReader(`in`, Charsets.UTF_8)).use {
                        resultJsonObject = it.readText()
                    }

                    `in`.close()
                    urlConnection.disconnect()

                    // The body may carry tokens, so only the status is logged
                    Logcat.i(TAG, "HTTP SUCCESS : $responseCode")
                    sdkJsonObject = SDKJsonParser.parser(resultJsonObject, responseCode)
                } else {
                    val `in` = BufferedInputStream(urlConnection.errorStream)
                    var resultJsonObject = ""

                    BufferedReader(InputStreamReader(`in`, Charsets.UTF_8)).use {
                        resultJsonObject = it.readText()
                    }

                    `in`.close()
                    urlConnection.disconnect()

                    Logcat.e(TAG, "HTTP ERROR : $resultJsonObject")
                    sdkJsonObject = SDKJsonParser.parser(resultJsonObject, responseCode)
                }
            } else {
                sdkJsonObject = SDKJsonParser.parser(
                        jsonConflict,
                        409
                )
            }
        } catch (e: Exception) {
            // Same fallback as in get: the empty JSONObject without a code key is returned.
            Logcat.e(TAG, "Exception : " + e)
        }

        return sdkJsonObject
    }
}
