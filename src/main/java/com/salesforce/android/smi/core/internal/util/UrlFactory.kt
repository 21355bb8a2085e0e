package com.salesforce.android.smi.core.internal.util

import android.net.Uri
import java.net.URL

internal object UrlFactory {
    fun parse(url: String): Uri? = Uri.parse(url)

    /** Null when the text is not a URL, for example "null". */
    fun create(url: String): URL? = runCatching { URL(url) }.getOrNull()
}
