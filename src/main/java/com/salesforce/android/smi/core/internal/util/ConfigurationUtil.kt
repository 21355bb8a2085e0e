package com.salesforce.android.smi.core.internal.util

import com.salesforce.android.smi.core.Configuration

/**
 * Compares the four values of a configuration. The service URLs are compared as text, since
 * URL.equals resolves host names.
 */
internal fun Configuration.isEqual(other: Configuration): Boolean =
    serviceAPI.toString() == other.serviceAPI.toString() &&
        organizationId == other.organizationId &&
        developerName == other.developerName &&
        isUserVerificationRequired == other.isUserVerificationRequired
