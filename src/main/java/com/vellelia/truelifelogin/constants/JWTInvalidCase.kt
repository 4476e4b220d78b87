/*
 * A plain enum; EXPIRE, REVOKE and DATE_TIME name the specific failures that NONE excludes.
 */
package com.vellelia.truelifelogin.constants

/**
 * Outcome of a failed JWT check: NONE for any other error.
 */
enum class JWTInvalidCase {
    NONE,
    EXPIRE,
    REVOKE,
    DATE_TIME
}
