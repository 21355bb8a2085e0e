package com.salesforce.android.smi.network.internal.util

import java.net.URI

/**
 * The URI this string spells, or null when it is not a valid absolute URI.
 */
fun String.safeToURI(): URI? = runCatching { URI(this) }.getOrNull()?.takeIf { it.isAbsolute }
