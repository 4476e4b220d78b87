/*
 * Lists three deployment environments, each carrying its lowercase name as value.
 */
package com.vellelia.truelifelogin.constants

enum class SDKEnvironment constructor(val value: String) {
    ALPHA("alpha"),
    STAGING("staging"),
    PRODUCTION("production")
}
