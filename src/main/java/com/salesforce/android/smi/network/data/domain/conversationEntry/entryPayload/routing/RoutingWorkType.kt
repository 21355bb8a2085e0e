/*
 * Whether routed work was accepted or closed.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing

enum class RoutingWorkType {
    Accepted,
    Closed,
}
