/*
 * Names JSON files, such as APIs.json and tracking.json, as constants so callers share one
 * spelling.
 */
package com.vellelia.truelifelogin.constants

class KeyJson {
    companion object {
        const val fileAPIs = "APIs.json"
        const val fileProfile = "profile_server.json"
        const val fileStorage = "storage.json"
        const val fileErrors = "errorCode.json"
        const val fileErrorSDK = "sdk_error.json"
        const val fileTracking = "tracking.json"
    }
}
