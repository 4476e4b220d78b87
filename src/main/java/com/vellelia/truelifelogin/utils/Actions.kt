/*
 * An immutable holder built by TrackingService.getEvents. The lists are exposed as the same
 * ArrayList instances that were passed in.
 */
package com.vellelia.truelifelogin.utils

/**
 * A tracking event as the tracking configuration describes it: its category and name, and either
 * result reasons or status codes ([0] for success, [1] for failure when there are two).
 */
class Actions(val category: String,
              val name: String,
              val arrayList_reason: ArrayList<String>,
              val arrayList_status_code: ArrayList<StatusCode>) {

    /**
     * Both strings come from optString, so a missing code or msg key gives "".
     */
    class StatusCode(val code: String, val msg: String)
}
