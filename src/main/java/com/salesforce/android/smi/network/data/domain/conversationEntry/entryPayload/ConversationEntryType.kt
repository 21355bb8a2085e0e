package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

/**
 * The kind of an entry; inside a payload's JSON it is the entryType label that picks the payload
 * class.
 */
enum class ConversationEntryType {
    Message,
    TypingIndicator,
    TypingStartedIndicator,
    TypingStoppedIndicator,
    DeliveryAcknowledgement,
    ReadAcknowledgement,
    ParticipantChanged,
    RoutingResult,
    RoutingWorkResult,
    Unknown,
}
