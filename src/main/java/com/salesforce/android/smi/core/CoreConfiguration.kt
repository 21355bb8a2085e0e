/*
 * Holds the four configuration values; the second constructor parses the address string into a
 * URL, which throws on a malformed address.
 */
package com.salesforce.android.smi.core

import java.net.URL

data class CoreConfiguration(
    override val serviceAPI: URL,
    override val organizationId: String,
    override val developerName: String,
    override val isUserVerificationRequired: Boolean = false,
) : Configuration {
    constructor(
        serviceAPI: String,
        organizationId: String,
        developerName: String,
        isUserVerificationRequired: Boolean,
    ) : this(URL(serviceAPI), organizationId, developerName, isUserVerificationRequired)
}
