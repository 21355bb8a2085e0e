package com.salesforce.android.smi.core

import android.content.Context

/**
 * Creates the one [CoreClient] of the process; a different configuration replaces it.
 */
interface CoreClientFactory {
    val sdkVersion: String

    fun create(context: Context, configuration: Configuration): CoreClient

    fun destroy(context: Context)
}
