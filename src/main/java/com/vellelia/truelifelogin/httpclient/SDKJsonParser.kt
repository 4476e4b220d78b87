/*
 * Turns a raw response body and status code into a fixed envelope of timestamp, status, code and
 * data, whose public key constants SDKHttpServices reads back. A body that is not a JSON object
 * turns into code 9999 with the exception text under message.
 */
package com.vellelia.truelifelogin.httpclient

import org.json.JSONException
import org.json.JSONObject

class SDKJsonParser {
    companion object {
        const val TIMESTAMP: String = "timestamp"
        const val STATUS: String = "status"
        private const val STATUS_SUCCESS = "success"
        private const val STATUS_FAILED = "failed"
        const val CODE: String = "code"
        const val MESSAGE: String = "message"
        const val DATA: String = "data"

        /**
         * Replaces the HTTP code whenever the body cannot be parsed as a JSON object.
         */
        private const val CODE_EXCEPTION = 9999

        /**
         * timestamp is in epoch seconds. A null or empty body becomes an empty data object, so
         * ("", 204) yields status failed, code 204, data {}.
         */
        fun parser(jsonData: String?, code: Int): JSONObject {
            var json: JSONObject
            val time = System.currentTimeMillis() / 1000
            try {

                val dataJson: JSONObject = if (jsonData != null && !jsonData.isEmpty()) JSONObject(jsonData) else JSONObject()
                json = JSONObject()
                json.put(TIMESTAMP, time)
                json.put(STATUS, if (code == 200) STATUS_SUCCESS else STATUS_FAILED)
                json.put(CODE, code)
                json.put(DATA, dataJson)


            } catch (e: JSONException) {
                e.printStackTrace()

                // For example, a body of "<html>" lands here: status failed, code 9999, an empty
                // data object and the exception text as message.
                json = JSONObject()
                json.put(TIMESTAMP, time)
                json.put(STATUS, STATUS_FAILED)
                json.put(CODE, CODE_EXCEPTION)
                json.put(MESSAGE, e.toString())
                json.put(DATA, JSONObject())
            }


            return json
        }
    }
}
