/*
 * Builds one JSONObject in init and answers every lookup from it; no method changes it afterwards.
 * Whether or not a download happened, config is always read back from the cached file. Content
 * that is not valid JSON yields an empty object, so the lookups then return null or "". The
 * lookups share nothing else and can be called in any order.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context
import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.models.Screens
import org.json.JSONException
import org.json.JSONObject

/**
 * Tracking configuration: screen names, events, and the screen of each web page. With a
 * configUrl it is downloaded first (off the main thread) and cached as tracking.json, like the
 * other configuration files; without one the cached file is read.
 *
 * tracking.json is the "data" object of the download:
 * {"screens": {"LOGIN_NATIVE": "Login Native", ...},
 *  "screens_url": {"signin": "SIGNIN", ...},
 *  "events": {"Logout": {"category": "...", "name": "...", "reason": ["ok", "failed"],
 *                        "status_code": [{"code": "...", "msg": "..."}]}, ...}}
 */
class TrackingService @JvmOverloads constructor(context: Context, configUrl: String? = null) {

    companion object {
        private val TAG = TrackingService::class.java.simpleName
    }

    private val config: JSONObject

    init {
        if (configUrl != null) {
            // A response without a "code" or "data" key makes getInt or getJSONObject throw
            // JSONException. That exception is only logged, and the cached file stays as it was.
            val obj = SDKHttpServices(context).loadFireBase(configUrl)
            try {
                // On a failed download an existing tracking.json is kept as is.
                if (obj.getInt("code") == 200) {
                    FileSDK.createJsonFile(context, KeyJson.fileTracking, obj.getJSONObject("data").toString())
                }
            } catch (e: JSONException) {
                Logcat.e(TAG, "Cannot load tracking configs : $e")
            }
        }
        // This read comes after the optional write, so a successful download is used at once.
        config = try {
            JSONObject(FileSDK.readJsonFile(context, KeyJson.fileTracking))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /** The screen tracked under [name], or null when the configuration has none. */
    fun getScreens(name: String): Screens? {
        // A missing screens object and a missing key both become "", which maps to null. With the
        // sample file, LOGIN_NATIVE gives Screens("Login Native").
        val screen = config.optJSONObject("screens")?.optString(name, "") ?: ""
        return if (screen.isEmpty()) null else Screens(screen)
    }

    /** The event tracked under [name], or null when the configuration has none. */
    fun getEvents(name: String): Actions? {
        // Missing reason or status_code arrays leave empty lists. A missing name falls back to the
        // lookup key, and a missing category to "".
        val event = config.optJSONObject("events")?.optJSONObject(name) ?: return null
        val reasons = ArrayList<String>()
        val codes = ArrayList<Actions.StatusCode>()
        event.optJSONArray("reason")?.let { for (i in 0 until it.length()) reasons.add(it.getString(i)) }
        event.optJSONArray("status_code")?.let {
            for (i in 0 until it.length()) {
                // getJSONObject throws JSONException when an element is not an object, and nothing
                // here catches it, so getEvents then throws.
                val item = it.getJSONObject(i)
                codes.add(Actions.StatusCode(item.optString("code"), item.optString("msg")))
            }
        }
        return Actions(event.optString("category"), event.optString("name", name), reasons, codes)
    }

    /** The screen name of a web page: the value of the first "screens_url" key the url contains. */
    fun trackingScreensURL(url: String): String {
        val pages = config.optJSONObject("screens_url") ?: return ""
        // The first match in the object's key iteration wins. Matching is by substring, so key
        // "signin" also matches ".../signin-help".
        for (key in pages.keys()) {
            if (url.contains(key)) return pages.getString(key)
        }
        return ""
    }
}
