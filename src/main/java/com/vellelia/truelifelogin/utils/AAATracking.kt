/*
 * Looks up screen and event definitions by name through the nullable TrackingService and hands the
 * results to the nullable LoginServiceListener. screen reports only after the tracking config file
 * (written by AAAFirebaseConfigs.loadGA) exists, and it swallows any exception. event skips that
 * file check and does not catch exceptions.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context

import com.vellelia.truelifelogin.constants.KeyJson
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens

/**
 * Google Analytics
 */
class AAATracking(private val trackingService: TrackingService?,
                  private val listener: LoginServiceListener?) {

    companion object {
        private val TAG = AAATracking::class.java.simpleName
    }

    fun screen(context: Context, name: String) {

        try {
            Logcat.i(TAG, "onTrackingScreens : $name")

            /*
             * Screens are only reported once the tracking config file exists
             */
            val isFilePresent = FileSDK.isPresentJsonFile(context, KeyJson.fileTracking)

            if (isFilePresent) {

                if (name.isNotEmpty()) {
                    // If trackingService is null, the listener is still called, with a null
                    // Screens.
                    val screens: Screens? = trackingService?.getScreens(name)
                    listener?.onReceivedScreen(screens)
                }
            } else {
                Logcat.i(TAG, "onTrackingScreens isFilePresent is false")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun event(name: String, isSuccess: Boolean) {

        if (name.isNotEmpty()) {

            val events = trackingService?.getEvents(name)

            // When no events are found, nothing is reported, unlike screen.
            if (events != null) {
                Logcat.i(TAG, "onTrackingEvent : $name")
                // isSuccess is passed to UtilsSDK.getEvents to build the single Events item sent.
                val eventsItem: Events = UtilsSDK.getEvents(events, isSuccess)
                listener?.onReceivedEvent(eventsItem)
            }
        }
    }
}
