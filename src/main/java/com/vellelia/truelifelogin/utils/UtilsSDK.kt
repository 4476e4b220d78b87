/*
 * Static helpers for the login SDK. They turn error codes or server error payloads into
 * display-ready error objects, store and clear session tokens through PreferencesTrueID and
 * FileSDK files, pick a current time, derive a device ID and an IPv4 address, and open dialogs,
 * settings screens and other apps. Error lookup runs getErrorObjectFromCode → getErrorCode →
 * getErrorObject, which prefers the stored errors file merged with the bundled asset errors and
 * falls back to parsingRawData. setPreferenceToken writes the token preferences, then the cache
 * timestamp, then the shared token file, and clearSession blanks the same fields and deletes the
 * files.
 */
package com.vellelia.truelifelogin.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.internal.JWTUtilsSDK
import com.vellelia.truelifelogin.models.Events
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UtilsSDK {

    companion object {

        private val TAG = UtilsSDK::class.java.simpleName

        /**
         * This handler does nothing, because AlertDialog buttons already close the dialog when
         * tapped, so OK needs no extra action.
         */
        private val internetDialogListener = DialogInterface.OnClickListener { _, _ -> }

        /**
         * Shared cancel handler for the store dialog. It only closes the dialog.
         */
        private val storeDialogCancelListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }

        /**
         * Writes the token file only when this instance is not "self" and the file does not exist
         * yet, so an existing token file is never overwritten here.
         */
        private fun createFileToken(context: Context) {
            val pf = PreferencesTrueID(context)
            if (!pf.isSelf) {
                val fileToken = FileSDK.getFileToken(context)
                if (!fileToken.exists())
                    FileSDK.writeFileToken(context, fileToken)
            }
        }

        /**
         * Mutates and returns errorObject, adding every bundled asset error under its service_code
         * key. Asset entries replace stored entries that have the same code, and later duplicates
         * in the asset replace earlier ones.
         */
        private fun insertSDKError(context: Context, errorObject: JSONObject): JSONObject {
            val result = FileSDK.readJsonAssets(context, KeyJson.fileErrorSDK)
            val jsonLists = JSONArray(result)
            var i = 0
            val lastIndex = jsonLists.length() - 1
            // With 3 entries, lastIndex is 2, so i runs 0, 1, 2 and the check 2 != 2 stops the
            // loop. With an empty array, lastIndex is -1, so this guard skips the do-while
            // entirely.
            if (i <= lastIndex) {
                do {
                    val jsonObject = jsonLists.getJSONObject(i)
                    errorObject.put(jsonObject.getString("service_code"), jsonObject)
                } while (i++ != lastIndex)
            }
            return errorObject
        }

        /**
         * Reads AUTO_TIME from Settings.Global on API 17 and later, and from Settings.System
         * before that. A missing setting defaults to 0 and gives false.
         */
        private fun isAutoDateTime(context: Context): Boolean {
            var isAutoTime = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isAutoTime = Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1
            } else {
                isAutoTime = Settings.System.getInt(context.contentResolver, Settings.System.AUTO_TIME, 0) == 1
            }
            return isAutoTime
        }

        /**
         * Parsing raw error data
         */
        private fun parsingRawData(dataError: JSONObject): JSONObject {
            // Maps the server payload's code, message and messages.en/th into the SSO shape. Any
            // missing key throws JSONException and sends the code to the generic "True SDK"
            // fallback.
            var errorObject = JSONObject()
            try {
                errorObject.put("service", "SSO")
                errorObject.put("service_code", dataError["code"])
                errorObject.put("message_default", dataError["message"])
                errorObject.put("message_en", dataError.getJSONObject("messages")["en"])
                errorObject.put("message_th", dataError.getJSONObject("messages")["th"])
            } catch (e: JSONException) {
                Logcat.e(TAG, e.toString())
                // A fresh object is built here so that fields already copied during the failed SSO
                // attempt do not appear in the fallback.
                errorObject = JSONObject()
                errorObject.put("service", "True SDK")
                errorObject.put("service_code", dataError["code"])
                errorObject.put("message_default", "Something error, please try again.")
            }

            return errorObject
        }

        /**
         * Decodes the JWT body and, only when it has an exp claim, stores the derived expiry as
         * cache_timestamp. Without exp, the previous cache_timestamp is kept. A body that is not
         * JSON throws JSONException to the caller.
         */
        private fun setExpTime(accessTokenClient: String, pf: PreferencesTrueID) {
            val body = JWTUtilsSDK.getBody(accessTokenClient)
            val bodyObj = JSONObject(body)
            if (bodyObj.has("exp")) {
                pf.cache_timestamp = JWTUtilsSDK.getExpTime(bodyObj.getLong("exp"))
            }
        }

        /**
         * Stores the three configuration values in preferences. A null context stores nothing.
         */
        @JvmStatic
        fun bindPrefsFireBase(context: Context?, _jwtUrl: String, _kidAndroid: String, _apiGetToken: String) {
            if (context != null) {
                val pf = PreferencesTrueID(context)
                pf.jwtUrl = _jwtUrl
                pf.kidAndroid = _kidAndroid
                pf.apiGetTokenUrl = _apiGetToken
            }
        }

        /**
         * Clear Cookie
         */
        @JvmStatic
        fun clearCookie(context: Context) {
            // On API 21 and later, removeAllCookies runs asynchronously with no callback. The
            // older branch wraps removal in the sync manager and calls sync() to flush the change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context)
                CookieManager.getInstance().removeAllCookies(null)

            } else {
                val cookieSyncMngr = CookieSyncManager.createInstance(context)
                cookieSyncMngr.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncMngr.stopSync()
                cookieSyncMngr.sync()
            }
        }

        /**
         * Clear cookies, stored tokens and cached files
         */
        @JvmStatic
        fun clearSession(context: Context) {
            // The permission is read up front and only decides whether the token file is deleted
            // further down.
            UtilsSDK.clearCookie(context)
            val permission = UtilsSDK.isWriteExternalPermission(context)
            val pf = PreferencesTrueID(context)
            // Tokens are blanked with empty strings rather than removed, so readers see "" after
            // logout.
            pf.refresh_token_client = ""
            pf.refresh_token_root = ""
            pf.access_token_client = ""
            pf.access_token_root = ""
            pf.root_refresh_token = ""

            FileSDK.deleteJsonFile(context, KeyJson.fileProfile)
            FileSDK.deleteJsonFile(context, KeyJson.fileStorage)

            // The token file is deleted only for a non-self instance that holds write permission.
            // Otherwise the file stays on disk.
            if (!pf.isSelf) {
                if (permission) {
                    val file = FileSDK.getFileToken(context)
                    FileSDK.deleteFile(file)
                }
            }
        }

        /**
         * Base64 Encode (URL safe)
         */
        @JvmStatic
        fun encode(str: String): String {
            // URL_SAFE swaps + and / for - and _, and NO_WRAP drops line breaks. '=' padding is
            // kept. For example, "ab?" encodes to "YWI_" instead of "YWI/".
            val data = str.toByteArray(charset("UTF-8"))
            val base64 = Base64.encode(data, Base64.URL_SAFE or Base64.NO_WRAP)
            return String(base64, charset("UTF-8"))
        }

        @JvmStatic
        fun findJsonError(context: Context, errorCode: String): JSONObject {
            val isErrorJsonArray = FileSDK.isPresentJsonFile(context, KeyJson.fileErrors)
            var data: JSONObject
            if (!isErrorJsonArray) {
                data = parsingRawData(getErrorCode(errorCode))
            } else {
                val json = FileSDK.readJsonFile(context, KeyJson.fileErrors)
                try {
                    val jsonObj = JSONObject(json)
                    data = jsonObj.getJSONObject(errorCode)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    data = parsingRawData(getErrorCode(errorCode))
                }
            }
            return data
        }

        /**
         * Fix Time local device is incorrect
         */
        @JvmStatic
        fun getBestCurrentTime(context: Context?): Long {
            // The result is in seconds. It is 0 for a null context, on any exception, on the first
            // call with manual time, or when the server comparison rejects the time.
            var finalTime: Long = 0
            if (context != null) {
                val pf = PreferencesTrueID(context)
                try {
                    var currentTime = System.currentTimeMillis() / 1000
                    val isAuto = isAutoDateTime(context)
                    if (isAuto) {
                        Logcat.d(TAG, "Local Time : " + currentTime)

                    } else {

                        // The first time manual time is seen, the flag is set and 0 is returned.
                        // Later calls skip this branch and ask the server, and nothing here resets
                        // the flag.
                        if (!pf.alertDateTime) {
                            Logcat.d(TAG, "Alert Time")
                            pf.alertDateTime = true
                            currentTime = 0

                        } else {
                            val timeServer = SDKHttpServices(context).serverTimeNTP()
                            Logcat.d(TAG, "Server Time : " + timeServer)

                            // Both values are scaled to milliseconds, and toHours truncates. For
                            // timeServer 30000 and currentTime 5000, diff is 25,000,000 ms, which
                            // gives 6 hours, so 0 is returned. A local clock ahead of the server
                            // gives a negative diff, which is below 6, so the server time is used.
                            val diff = (timeServer * 1000 - currentTime * 1000)
                            val diffHr = TimeUnit.MILLISECONDS.toHours(diff)
                            Logcat.d(TAG, "diffHr : " + diffHr)
                            currentTime = if (diffHr < 6) {
                                timeServer
                            } else {
                                0
                            }
                        }
                    }
                    finalTime = currentTime
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logcat.e(TAG, "Exception : " + e)
                }

            }

            return finalTime
        }

        /**
         * Get Device ID
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(context: Context?): String {
            // Any exception yields an empty ID.
            var deviceId: String
            try {
                deviceId = Settings.Secure.getString(context?.contentResolver,
                        Settings.Secure.ANDROID_ID) ?: ""

                // Check value is empty
                if (deviceId.isEmpty()) {
                    // Concatenates six digits, each the length of a Build field mod 10. For
                    // example, a 12-character BOARD contributes "2".
                    val messageDigest = "" + Build.BOARD.length % 10 +
                            Build.BRAND.length % 10 +
                            Build.DEVICE.length % 10 +
                            Build.MANUFACTURER.length % 10 +
                            Build.MODEL.length % 10 + Build.PRODUCT.length % 10

                    // SERIAL is a static field, so get(null) reads it without an instance.
                    val s = Build::class.java.getField("SERIAL").get(null).toString()

                    // Both halves come from string hash codes, so the same device fields always
                    // give the same UUID.
                    val id = UUID(messageDigest.hashCode().toLong(),
                            s.hashCode().toLong())

                    //the final ID
                    deviceId = id.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logcat.e(TAG, "Exception : " + e)
                deviceId = ""
            }

            return deviceId
        }

        /**
         * return JSONObject code
         */
        @JvmStatic
        fun getErrorCode(error: String): JSONObject {
            // substringAfter splits on the first '#' and returns the whole string when there is
            // none. "auth#E1" gives "E1", "E1" gives "E1", and "a#b#c" gives "b#c".
            val data = JSONObject()
            val errorCode = error.substringAfter("#")
            data.put("code", errorCode)
            return data
        }

        /**
         * return JSONObject error
         */
        @JvmStatic
        fun getErrorObject(context: Context, dataError: JSONObject): JSONObject {
            // Falls back to parsingRawData(dataError) when the errors file is absent, when the
            // code is not found even after merging, or on any exception, such as a payload with no
            // "code".
            var errorObject: JSONObject

            try {
                val isErrorJsonArray = FileSDK.isPresentJsonFile(context, KeyJson.fileErrors)

                if (!isErrorJsonArray) {
                    errorObject = UtilsSDK.parsingRawData(dataError)
                } else {
                    val errorCode = dataError.getString("code")
                    val jsonError = FileSDK.readJsonFile(context, KeyJson.fileErrors)
                    val jsonObject = JSONObject(jsonError)
                    // Merges the asset errors into the parsed file object in place, which is why
                    // the return value is not used.
                    UtilsSDK.insertSDKError(context, jsonObject)

                    if (jsonObject.has(errorCode)) {
                        errorObject = jsonObject.getJSONObject(errorCode)
                    } else {
                        errorObject = UtilsSDK.parsingRawData(dataError)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                errorObject = UtilsSDK.parsingRawData(dataError)
            }

            return errorObject
        }

        /**
         * Get Error Object form JSONObject error
         */
        @JvmStatic
        fun getErrorObjectFromCode(context: Context, errorCode: String): JSONObject {
            // Same path as findJsonError, except that the asset errors are merged before the
            // lookup.
            val dataError = UtilsSDK.getErrorCode(errorCode)
            return UtilsSDK.getErrorObject(context, dataError)
        }

        /**
         * Chooses the event label from either reasons or status codes, never both. When both lists
         * are filled or both are empty, the label stays "".
         */
        fun getEvents(objAction: Actions, isSuccess: Boolean): Events {
            val category = objAction.category
            val name = objAction.name
            val arrayReason = objAction.arrayList_reason
            val arrayCode = objAction.arrayList_status_code

            var events = Events(category, name, "")

            try {
                if (arrayReason.isNotEmpty() && arrayCode.isEmpty()) {
                    // With two or more entries, index 0 is the success label and index 1 the
                    // failure label. A single entry serves both outcomes.
                    if (arrayReason.size > 1) {
                        val result = if (isSuccess)
                            objAction.arrayList_reason[0]
                        else
                            objAction.arrayList_reason[1]

                        events = Events(category, name, result)
                    } else {
                        val result = objAction.arrayList_reason[0]
                        events = Events(category, name, result)
                    }
                } else if (arrayReason.isEmpty() && arrayCode.isNotEmpty()) {
                    if (arrayCode.size > 1) {
                        val code = if (isSuccess)
                            objAction.arrayList_status_code[0].code
                        else
                            objAction.arrayList_status_code[1].code

                        val msg = if (isSuccess)
                            objAction.arrayList_status_code[0].msg
                        else
                            objAction.arrayList_status_code[1].msg

                        // For example, codes [(200,"ok"),(401,"denied")] with isSuccess false give
                        // "401,denied".
                        val result = "$code,$msg"
                        events = Events(category, name, result)

                    } else {
                        val code = objAction.arrayList_status_code[0].code
                        val msg = objAction.arrayList_status_code[0].msg
                        val result = "$code,$msg"
                        events = Events(category, name, result)
                    }
                }
            } catch (e: Exception) {
                // A failure is only printed, so the caller still gets the event with the default
                // empty label.
                e.printStackTrace()
            }

            return events
        }

        @JvmStatic
        fun getIPAddress(): String {
            var ipAddrStr: String
            try {
                val enumeration = NetworkInterface.getNetworkInterfaces()
                while (enumeration.hasMoreElements()) {
                    val networkInterface = enumeration.nextElement()
                    val inetAddresses = networkInterface.inetAddresses
                    while (inetAddresses.hasMoreElements()) {
                        val inetAddress = inetAddresses.nextElement()
                        if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                            return inetAddress.hostAddress.toString()
                        }
                    }
                }
                // Reached when no interface has a non-loopback IPv4 address. A null enumeration or
                // any other error lands in the catch with the same value.
                ipAddrStr = "127.0.0.1"
            } catch (e: Exception) {
                e.printStackTrace()
                ipAddrStr = "127.0.0.1"
            }

            return ipAddrStr
        }

        @JvmStatic
        fun isCameraPermission(context: Context?): Boolean {
            val permission = context?.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
            return permission != null && permission == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Email Validate
         */
        fun isEmailValid(email: String): Boolean {
            val EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
            val pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(email)
            return matcher.matches()
        }

        @JvmStatic
        fun isTrueIDv4(context: Context): Boolean {
            var result = false
            // The launch-intent check runs first because getPackageInfo throws for a package that
            // is not installed.
            if (UtilsSDK.launchApplication(context, APIs.ACCOUNT_TYPE)) {
                val trueIDVersion = context.packageManager.getPackageInfo(APIs.ACCOUNT_TYPE, 0).versionCode
                Logcat.w(TAG, "trueId is version $trueIDVersion")

                // Only versionCode 240000 or higher counts as true.
                if (trueIDVersion >= 240000)
                    result = true
            }

            return result
        }

        @JvmStatic
        fun isWriteExternalPermission(context: Context?): Boolean {
            val permission = context?.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return permission != null && permission == PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun launchApplication(context: Context, packageName: String): Boolean {
            return context.packageManager.getLaunchIntentForPackage(packageName) != null
        }

        /**
         * Open/Launch TrueID Application
         */
        @JvmStatic
        fun openApplicationByScheme(activity: Activity, schemeSDK: String) {
            // Opens the app's custom scheme URI, with schemeSDK passed in the referral query
            // parameter.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("trueid://?referral=$schemeSDK")
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            activity.startActivity(intent)
        }

        /**
         * Open Date/Time Setting on the Android
         *
         * @param context
         * @param jsonObject error object
         */
        @JvmStatic
        fun openDateSetting(context: Context, jsonObject: JSONObject) {
            val message: String
            val labelNeutral: String
            val pf = PreferencesTrueID(context)
            // Only an exact "en" selects English; every other value selects Thai. jsonObject must
            // hold the matching message key, because getString throws JSONException when it is
            // absent.
            if (pf.language == "en") {
                message = jsonObject.getString("message_en")
                labelNeutral = context.resources.getString(R.string.date_setting_en)
            } else {
                message = jsonObject.getString("message_th")
                labelNeutral = context.resources.getString(R.string.date_setting_th)
            }

            val builder = AlertDialog.Builder(context)
            builder.setMessage(message)
            builder.setPositiveButton(labelNeutral) { dialog, which ->
                val intent = Intent(Settings.ACTION_DATE_SETTINGS)
                context.startActivity(intent)
                dialog.dismiss()
            }
            // Not cancelable, so the user has to tap the button, which opens the date settings
            // before dismissing.
            builder.setCancelable(false)

            val alert = builder.create()
            alert.show()
        }

        @JvmStatic
        fun openIntentActionView(activity: Activity, uriString: String) {
            // Opens any URI with ACTION_VIEW and no transition animation. openStoreDialog uses
            // this for its OK button.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uriString)
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            activity.startActivity(intent)
        }

        @JvmStatic
        fun openInternetDialog(activity: Activity, language: String) {
            val message: String
            // The language match ignores case, and any value other than "en" gets the non-English
            // message.
            if (language.equals("en", ignoreCase = true))
                message = "Something went wrong, Internet connection problem."
            else
                message = "\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e34\u0e19\u0e40\u0e15\u0e2d\u0e23\u0e4c\u0e40\u0e19\u0e47\u0e15"

            val builder = AlertDialog.Builder(activity)
            builder.setMessage(message)
            builder.setPositiveButton(activity.getString(android.R.string.ok), internetDialogListener)
            builder.show()
        }

        @JvmStatic
        fun openStoreDialog(activity: Activity, uriString: String) {
            // OK dismisses the dialog and then opens uriString. Cancel only dismisses.
            val message = activity.getString(R.string.trueid_install_app)

            val builder = AlertDialog.Builder(activity)
            builder.setMessage(message)
            builder.setNegativeButton(activity.getString(android.R.string.cancel), storeDialogCancelListener)
            builder.setPositiveButton(activity.getString(android.R.string.ok),
                    { dialog, which ->
                        dialog.dismiss()
                        UtilsSDK.openIntentActionView(activity, uriString)
                    })
            builder.show()
        }

        @JvmStatic
        fun setPreferenceToken(jsonObj: JSONObject, context: Context) {
            Logcat.d(TAG, "Set preference after create session.")
            try {
                val pf = PreferencesTrueID(context)
                val exp = jsonObj.getInt("expires_in")

                var rootAccessToken = if (jsonObj.has("root_access_token"))
                    jsonObj.getString("root_access_token")
                else
                    pf.access_token_root

                var rootRefreshToken = if (jsonObj.has("root_refresh_token"))
                    jsonObj.getString("root_refresh_token")
                else
                    pf.refresh_token_root

                val accessTokenClient = jsonObj.getString("access_token")
                val refreshTokenClient = jsonObj.getString("refresh_token")

                val fileToken = FileSDK.getFileToken(context)
                // Root tokens from the token file take precedence over the response, and the
                // response over the stored preferences. A file missing either root key throws and
                // aborts the whole update.
                if (UtilsSDK.isWriteExternalPermission(context) && fileToken.exists()) {
                    val fileTokenObject = JSONObject(FileSDK.readFile(context, fileToken))
                    rootAccessToken = fileTokenObject.getString("root_access_token")
                    rootRefreshToken = fileTokenObject.getString("root_refresh_token")
                }

                pf.access_token_root = rootAccessToken
                pf.refresh_token_root = rootRefreshToken
                pf.access_token_client = accessTokenClient
                pf.refresh_token_client = refreshTokenClient
                pf.token_expires_second = exp

                // Decodes the client token just stored. A JSONException here comes after the
                // preference writes and skips createFileToken.
                UtilsSDK.setExpTime(pf.access_token_client, pf)
                // Runs last, once the preferences hold the new tokens.
                UtilsSDK.createFileToken(context)

            } catch (e: JSONException) {
                e.printStackTrace()
                Logcat.e(TAG, e.toString())
            }
        }


    }

}
