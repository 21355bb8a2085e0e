/*
 * Models each entry body as a sealed hierarchy with one subclass for each of the ten
 * ConversationEntryType values, each starting its entryType at the matching value. entryType lives
 * in the class body, not the constructor, so it can be assigned after construction; five
 * subclasses carry generated Moshi adapters.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.entries.ParticipantChangedEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.EstimatedWaitTime
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingFailureType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingWorkType
import com.squareup.moshi.JsonClass

/**
 * What an entry carries. Each kind starts with its own entryType, which the JSON may overwrite.
 */
sealed class EntryPayload {
    /**
     * As a body property it is ignored by data-class equals, hashCode, toString and copy, and
     * copy() resets it to the subclass default: a TypingStartedIndicatorPayload("a") reassigned to
     * Unknown still equals an untouched one.
     */
    abstract var entryType: ConversationEntryType

    /**
     * A message and, optionally, the message it answers.
     */
    data class MessagePayload(
        val abstractMessage: Message,
        val reply: Message? = null,
    ) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.Message
    }

    @JsonClass(generateAdapter = true)
    data class TypingIndicatorPayload(
        val id: String,
        val startedTimestamp: Long,
    ) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.TypingIndicator
    }

    data class TypingStartedIndicatorPayload(val id: String) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.TypingStartedIndicator
    }

    data class TypingStoppedIndicatorPayload(val id: String) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.TypingStoppedIndicator
    }

    /**
     * Same fields as AcknowledgeReadPayload; only the class and entryType tell delivery from read,
     * and data-class equals still keeps the two apart.
     */
    data class AcknowledgeDeliveryPayload(
        val id: String,
        val acknowledgedConversationEntryIdentifier: String,
        val acknowledgementTimestamp: Long,
    ) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.DeliveryAcknowledgement
    }

    @JsonClass(generateAdapter = true)
    data class AcknowledgeReadPayload(
        val id: String,
        val acknowledgedConversationEntryIdentifier: String,
        val acknowledgementTimestamp: Long,
    ) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.ReadAcknowledgement
    }

    /**
     * entries lists each participant who joined or left in one change.
     */
    @JsonClass(generateAdapter = true)
    data class ParticipantChangedPayload(
        val id: String,
        val entries: List<ParticipantChangedEntry>,
    ) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.ParticipantChanged
    }

    @JsonClass(generateAdapter = true)
    data class RoutingResultPayload(
        val id: String,
        val recordId: String,
        val failureType: RoutingFailureType,
        val routingType: RoutingType,
        val failureReason: String,
        val estimatedWaitTime: EstimatedWaitTime,
    ) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.RoutingResult
        /**
         * Starts false on every instance; like entryType it is outside equals and copy, so a copy
         * loses any true value.
         */
        var isEwtAvailable: Boolean = false
    }

    @JsonClass(generateAdapter = true)
    data class RoutingWorkResultPayload(
        val id: String,
        val workType: RoutingWorkType,
    ) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.RoutingWorkResult
    }

    /**
     * Holds only an id, for the Unknown kind.
     */
    data class UnknownEntryPayload(val id: String) : EntryPayload() {
        override var entryType: ConversationEntryType = ConversationEntryType.Unknown
    }
}
