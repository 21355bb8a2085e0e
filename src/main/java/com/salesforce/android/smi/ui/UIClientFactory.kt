package com.salesforce.android.smi.ui

/**
 * Interface to generate a [UIClient] instance.
 */
public interface UIClientFactory {
    /**
     * Create a new [UIClient] instance from a given
     * [UIConfiguration] instance.
     *
     * @param configuration The [UIConfiguration] instance
     * required for the client.
     *
     * @return A new [UIClient] implementation.
     */
    public fun create(configuration: UIConfiguration): UIClient
}
