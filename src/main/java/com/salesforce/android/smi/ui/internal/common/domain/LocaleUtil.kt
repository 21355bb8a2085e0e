package com.salesforce.android.smi.ui.internal.common.domain

import java.util.Locale

internal object LocaleUtil {
    /** The user's locale now; it follows changes of the system setting. */
    val currentLocale: Locale
        get() = Locale.getDefault()
}
