package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event

import com.squareup.moshi.Json

/**
 * Identifies whether a participant was added to or removed from a conversation
 */
enum class ParticipantChangedOperation(val value: String) {
    @Json(name = "add")
    Add("add"),
    @Json(name = "remove")
    Remove("remove"),
    Unknown("unknown"),
}
