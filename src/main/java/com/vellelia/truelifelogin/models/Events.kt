package com.vellelia.truelifelogin.models

/**
 * A tracking event handed to LoginServiceListener.onReceivedEvent.
 */
data class Events(val category: String, val name: String, val result: String)
