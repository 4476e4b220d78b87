/*
 * Downloads three remote JSON configs (service URLs, error codes and tracking) through
 * SDKHttpServices.loadFireBase, and caches the "data" object of each in a local JSON file through
 * FileSDK. Only the URL config is also parsed: jsonBinding copies values for the current
 * environment into the static fields of APIs. When the response code is not 200, the URL config
 * falls back to its cached file, while the error and tracking loaders keep any old cache and only
 * log when none exists. JSON errors are printed and swallowed, so callers get no failure signal.
 * isConfigLoading tells whether all three caches exist.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context

import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.httpclient.SDKHttpServices

import org.json.JSONException
import org.json.JSONObject

class AAAFirebaseConfigs {
    companion object {
        private val TAG = AAAFirebaseConfigs::class.java.simpleName

        @JvmStatic
        fun isConfigLoading(context: Context): Boolean {
            // This checks only that the files exist, not their contents, so it returns true only
            // after every loader has succeeded at least once.
            val isFilePresent = FileSDK.isPresentJsonFile(context, KeyJson.fileAPIs)
            val isFilePresentError = FileSDK.isPresentJsonFile(context, KeyJson.fileErrors)
            val isFilePresentGA = FileSDK.isPresentJsonFile(context, KeyJson.fileTracking)
            return isFilePresent && isFilePresentError && isFilePresentGA
        }

        @JvmStatic
        fun loadUrlConfig(context: Context, pf: PreferencesTrueID) {
            val obj = SDKHttpServices(context).loadFireBase("https://sdk-config.example/AAA_CONFIG.json")
            try {
                // A response without an integer "code", or without a "data" object, throws
                // JSONException, which the catch below absorbs.
                if (obj.getInt("code") == 200) {
                    val message = obj.getJSONObject("data")
                    // jsonBinding catches its own errors, so the cache is rewritten below even
                    // when this environment's keys are missing or incomplete.
                    jsonBinding(context, message.toString(), pf)
                    if (FileSDK.isPresentJsonFile(context, KeyJson.fileAPIs))
                        // An existing cache is deleted first so that createJsonFile writes a fresh
                        // copy.
                        FileSDK.deleteJsonFile(context, KeyJson.fileAPIs)
                    FileSDK.createJsonFile(context, KeyJson.fileAPIs, message.toString())
                } else {
                    // This re-binds APIs from the last cached copy so the URLs still get values
                    // when the download fails.
                    if (FileSDK.isPresentJsonFile(context, KeyJson.fileAPIs)) {
                        val jsonObject = FileSDK.readJsonFile(context, KeyJson.fileAPIs)
                        jsonBinding(context, jsonObject, pf)
                    } else {
                        Logcat.e(TAG, "Cannot load file from AAA_CONFIG.json")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun loadError(context: Context) {
            // Error codes are cached only, without being parsed here.
            val obj = SDKHttpServices(context).loadFireBase("https://sdk-config.example/AAA_ERROR_CODE.json")
            try {
                if (obj.getInt("code") == 200) {
                    val message = obj.getJSONObject("data")
                    if (FileSDK.isPresentJsonFile(context, KeyJson.fileErrors))
                        FileSDK.deleteJsonFile(context, KeyJson.fileErrors)
                    FileSDK.createJsonFile(context, KeyJson.fileErrors, message.toString())
                } else {
                    // An existing cache from an earlier success is kept silently.
                    if (!FileSDK.isPresentJsonFile(context, KeyJson.fileErrors)) {
                        Logcat.e(TAG, "Cannot load file from AAA_ERROR_CODE.json")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun loadGA(context: Context) {
            val obj = SDKHttpServices(context).loadFireBase("https://sdk-config.example/AAA_GA.json")
            try {
                if (obj.getInt("code") == 200) {
                    val message = obj.getJSONObject("data")
                    if (FileSDK.isPresentJsonFile(context, KeyJson.fileTracking))
                        FileSDK.deleteJsonFile(context, KeyJson.fileTracking)
                    FileSDK.createJsonFile(context, KeyJson.fileTracking, message.toString())
                } else {
                    if (!FileSDK.isPresentJsonFile(context, KeyJson.fileTracking)) {
                        Logcat.e(TAG, "Cannot load file from AAA_GA.json")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * The key for each setting is looked up under the object named by pf.environment; for
         * example, with environment "staging" the value comes from
         * obj["staging"]["web_signin_url"]. The fields are assigned one at a time, so the first
         * missing key throws, and the fields before it keep their new values while those after it
         * keep their old ones. bindPrefsFireBase is skipped in that case.
         */
        private fun jsonBinding(context: Context, strJson: String, pf: PreferencesTrueID) {
            try {
                val environment = pf.environment
                Logcat.w(TAG, "Load URLs configs in environment : ${environment?.uppercase()}")
                val obj = JSONObject(strJson)
                APIs.web_signin_url = obj.getJSONObject(environment).getString("web_signin_url")
                APIs.web_signup_url = obj.getJSONObject(environment).getString("web_signup_url")
                APIs.web_verify_thaiid_url = obj.getJSONObject(environment).getString("web_verify_thaiid_url")
                APIs.jwk_url = obj.getJSONObject(environment).getString("jwk_url")
                APIs.web_recovery_url = obj.getJSONObject(environment).getString("web_recovery_url")
                APIs.api_get_token_url = obj.getJSONObject(environment).getString("api_get_token_url")
                APIs.api_get_user_info_url = obj.getJSONObject(environment).getString("api_get_user_info_url")
                APIs.policy_th_url = obj.getJSONObject(environment).getString("policy_th_url")
                APIs.policy_en_url = obj.getJSONObject(environment).getString("policy_en_url")
                APIs.term_th_url = obj.getJSONObject(environment).getString("term_th_url")
                APIs.term_en_url = obj.getJSONObject(environment).getString("term_en_url")
                // Some JSON keys differ from the field names: "api_revoke_url" here,
                // "server_datetime" and "ntp_android" below.
                APIs.revoke_url = obj.getJSONObject(environment).getString("api_revoke_url")
                APIs.timeout = obj.getJSONObject(environment).getInt("timeout")
                APIs.time_refresh_token = obj.getJSONObject(environment).getInt("time_refresh_token")
                APIs.api_get_root_token_credential =
                    obj.getJSONObject(environment).getString("api_get_root_token_credential")
                APIs.kid_android = obj.getJSONObject(environment).getString("kid_android")
                APIs.default_scope = obj.getJSONObject(environment).getString("default_scope")
                APIs.api_auth_qrcode = obj.getJSONObject(environment).getString("api_auth_qrcode")
                APIs.api_server_time = obj.getJSONObject(environment).getString("server_datetime")
                APIs.tmn_binding_url = obj.getJSONObject(environment).getString("tmn_binding_url")
                APIs.api_server_ntp = obj.getJSONObject(environment).getString("ntp_android")
                // This is reached only when every key above was read successfully.
                UtilsSDK.bindPrefsFireBase(context, APIs.jwk_url, APIs.kid_android, APIs.api_get_token_url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }
}
