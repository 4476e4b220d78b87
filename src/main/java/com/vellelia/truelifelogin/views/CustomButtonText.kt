package com.vellelia.truelifelogin.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * The SDK's button used in its layouts.
 */
class CustomButtonText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs)
