/*
 * Keeps one shared core client and returns it from create, rebuilding it only when the requested
 * configuration differs from the one it holds; create and destroy both work on the same volatile
 * field.
 */
package com.salesforce.android.smi.core.internal

import android.content.Context
import com.salesforce.android.smi.core.Configuration
import com.salesforce.android.smi.core.CoreClient
import com.salesforce.android.smi.core.CoreClientFactory
import com.salesforce.android.smi.core.internal.util.isEqual
import java.util.logging.Level
import java.util.logging.Logger

internal object InternalCoreClientFactory : CoreClientFactory {
    private val TAG: String = this::class.java.name
    private val logger = Logger.getLogger(TAG)
    override val sdkVersion: String = "1.5.0"

    @Volatile
    @Suppress("StaticFieldLeak")
    private var coreClientInstance: CoreClient? = null

    @Synchronized
    override fun create(context: Context, configuration: Configuration): CoreClient {
        val coreClient = coreClientInstance
        // True only when a client exists and isEqual returns false; with no client the comparison
        // yields null, so nothing is destroyed.
        val needsRefresh = coreClient?.configuration?.isEqual(configuration) == false
        if (needsRefresh) {
            logger.log(Level.WARNING, "Configuration mismatch. Recreating core client with new config. \nold: ${coreClientInstance?.configuration}  \nnew $configuration")
            destroy(context)
        }
        // After a mismatch the field is null, so a new client is built and stored.
        return coreClientInstance ?: InternalCoreClient.create(context, configuration).also { coreClientInstance = it }
    }

    override fun destroy(context: Context) {
        // Clearing the field makes the next create build a new client.
        coreClientInstance?.destroy()
        coreClientInstance = null
    }
}
