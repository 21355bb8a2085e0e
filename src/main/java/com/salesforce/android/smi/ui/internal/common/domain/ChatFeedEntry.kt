package com.salesforce.android.smi.ui.internal.common.domain

import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.participant.Participant

/**
 * One row of the chat feed: an entry of the conversation, or a row the feed adds itself.
 * [keyId] is the row's list key and [contentType] its list content type.
 */
sealed class ChatFeedEntry {
    abstract val timestamp: Long
    abstract val keyId: String
    abstract val contentType: String

    /** A conversation entry; it reads as that entry. */
    sealed class RealEntry(val entry: ConversationEntry) : ChatFeedEntry(), ConversationEntry by entry {
        override val timestamp: Long
            get() = entry.timestamp
        override val keyId: String
            get() = entry.entryId
        override val contentType: String
            get() = entry.entryType.name

        /** A message drawn as a bubble of its sender. */
        class ComposedEntry(entry: ConversationEntry) : RealEntry(entry) {
            val isOutboundEntry: Boolean
                get() = entry.sender.isLocal

            /** Set while the feed is grouped: true for the last entry of a group of messages. */
            var isLastInGroup: Boolean = false
        }

        /** A system event of the conversation, such as a participant joining. */
        class AutomatedEntry(entry: ConversationEntry) : RealEntry(entry)

        /** An entry the feed doesn't draw, such as a receipt. */
        class IgnoredEntry(entry: ConversationEntry) : RealEntry(entry)

        /** The participants typing now; active while there is at least one. */
        class TypingIndicator(entry: ConversationEntry, val participants: List<Participant>) : RealEntry(entry) {
            val isActive: Boolean
                get() = participants.isNotEmpty()

            override val keyId: String
                get() = ConversationEntryType.TypingIndicator.name
            override val contentType: String
                get() = ConversationEntryType.TypingIndicator.name
        }
    }

    /** A row the feed adds between entries. */
    data class SyntheticEntry(
        val syntheticEntryType: SyntheticEntryType,
        override val timestamp: Long,
    ) : ChatFeedEntry() {
        override val keyId: String
            get() = "${syntheticEntryType.name}-$timestamp"
        override val contentType: String
            get() = syntheticEntryType.name

        enum class SyntheticEntryType {
            PreChat,
            DateBreak,
        }
    }
}
