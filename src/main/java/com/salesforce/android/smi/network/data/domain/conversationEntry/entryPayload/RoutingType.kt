/*
 * Tells whether a routing result is an initial routing or a transfer.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

enum class RoutingType {
    Initial,
    Transfer,
}
