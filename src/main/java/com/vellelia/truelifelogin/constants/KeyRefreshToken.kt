/*
 * Names the case strings used around token refresh, kept in three groups split by blank lines,
 * each value a lowercase word or snake_case phrase.
 */
package com.vellelia.truelifelogin.constants

class KeyRefreshToken {
    companion object {

         const val CASE_OLD_VERSION = "old_version"
         const val CASE_CREDENTIAL = "credential"
         const val CASE_RESET_PASSWORD = "reset_password"
         const val CASE_LOGOUT = "logout"
         const val CASE_SINGLE_SIGN_ON = "single_sign_on"

         const val CASE_GET_ACCESS_TOKEN = "get_access_token"
         const val CASE_EXPIRE = "expire"
         const val CASE_MAPPING = "mapping"

         const val CASE_INFO = "info"
         const val CASE_INFO_MORE = "info_more"
    }
}
