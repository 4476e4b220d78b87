/*
 * A plain enum with no fields or methods; each constant marks one clearing cause.
 */
package com.vellelia.truelifelogin.constants

/**
 * Why a session is cleared; picks the listener callback that follows.
 */
enum class ClearSession {
    REVOKE,
    ERROR,
    LOGOUT
}
