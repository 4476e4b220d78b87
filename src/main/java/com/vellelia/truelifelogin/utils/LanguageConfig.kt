/*
 * Resolves seven error texts once, at construction, from paired _en and _th string resources. The
 * language test is an exact, case-sensitive match, so "EN" or "en-US" select Thai. The values
 * never change afterwards, so a language switch needs a new instance.
 */
package com.vellelia.truelifelogin.utils

import android.app.Activity
import com.vellelia.truelifelogin.R

/**
 * Error texts of the native login dialog in the SDK language: English for "en", else Thai.
 */
class LanguageConfig(activity: Activity, language: String) {

    private val en = language == "en"

    val error_user: String = activity.getString(if (en) R.string.trueid_error_user_en else R.string.trueid_error_user_th)
    val error_pass: String = activity.getString(if (en) R.string.trueid_error_pass_en else R.string.trueid_error_pass_th)
    val error_wrong_user: String = activity.getString(if (en) R.string.trueid_error_wrong_user_en else R.string.trueid_error_wrong_user_th)
    /**
     * The four server error texts are separate resources, numbered 1 to 4 in each language.
     */
    val error_server_wrong_id_1: String = activity.getString(if (en) R.string.trueid_error_server_1_en else R.string.trueid_error_server_1_th)
    val error_server_wrong_id_2: String = activity.getString(if (en) R.string.trueid_error_server_2_en else R.string.trueid_error_server_2_th)
    val error_server_wrong_id_3: String = activity.getString(if (en) R.string.trueid_error_server_3_en else R.string.trueid_error_server_3_th)
    val error_server_wrong_id_4: String = activity.getString(if (en) R.string.trueid_error_server_4_en else R.string.trueid_error_server_4_th)
}
