/*
 * Why routing failed, with None for a routing that did not.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing

enum class RoutingFailureType {
    None,
    Unknown,
    SubmissionError,
    RoutingError,
    Cancelled,
}
