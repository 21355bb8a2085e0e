/*
 * Wait estimate in seconds; null when none was given.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing

data class EstimatedWaitTime(
    val estimatedWaitTimeInSeconds: Int? = null,
)
