/*
 * Defines the closed set of core events: connection events wrapping a server-sent connection
 * event, conversation events tied to a conversation id, and error events.
 */
package com.salesforce.android.smi.core.events

import com.salesforce.android.smi.core.data.domain.conversationEntry.entryPayload.event.typing.TypingIndicatorStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.internal.api.sse.ServerSentEvent
import java.util.UUID

sealed class CoreEvent {
    data class Connection(val event: ServerSentEvent.Connection) : CoreEvent()
    /**
     * Each subclass takes conversationId from its wrapped entry, so handlers can filter by
     * conversation without unpacking the entry.
     */
    sealed class ConversationEvent(val conversationId: UUID) : CoreEvent() {
        data class Entry(val conversationEntry: ConversationEntry) : ConversationEvent(conversationEntry.conversationId)
        data class TypingIndicator(
            val conversationEntry: ConversationEntry,
            val status: TypingIndicatorStatus
        ) : ConversationEvent(conversationEntry.conversationId)
    }

    /**
     * When no exception is given, each Error gets a new Exception whose message is
     * UNKNOWN_EXCEPTION.
     */
    data class Error(val message: String, val exception: Exception = Exception(UNKNOWN_EXCEPTION)) : CoreEvent() {
        companion object {
            const val UNKNOWN_EXCEPTION = "Unknown Exception"
        }
    }
}
