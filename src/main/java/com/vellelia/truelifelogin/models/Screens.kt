package com.vellelia.truelifelogin.models

/**
 * A tracked screen handed to LoginServiceListener.onReceivedScreen.
 */
data class Screens(val name: String)
