package com.salesforce.android.smi.core.internal.util

import android.text.SpannableString
import androidx.core.text.HtmlCompat

internal object TermsAndConditionsUtil {
    /** The terms' HTML label as text whose links are URLSpans; null gives an empty string. */
    fun createSpannableString(text: String?): SpannableString =
        SpannableString(HtmlCompat.fromHtml(text.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY))
}
