package com.vellelia.truelifelogin.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The SDK's text view used in its layouts.
 */
class CustomTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
