/*
 * Gives three mapping outcomes, each carrying a human-readable label string.
 */
package com.vellelia.truelifelogin.constants

enum class MappingCase constructor(val value: String) {
    FAILED("Mapping Failed"),
    ALREADY("Mapping Already"),
    SUCCESS("Mapping Success")
}
