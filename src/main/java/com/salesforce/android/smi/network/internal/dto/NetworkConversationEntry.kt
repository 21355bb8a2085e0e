package com.salesforce.android.smi.network.internal.dto

import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import java.util.UUID

/**
 * An entry as the messaging server sends it; its payload is in the shipped adapters' JSON, and its
 * status tells how far the server has taken it (Sent, Delivered, Read).
 */
internal data class NetworkConversationEntry(
    val conversationId: String,
    val entryId: String,
    val entryType: ConversationEntryType,
    val sender: CoreParticipant,
    val senderDisplayName: String? = null,
    val timestamp: Long,
    val entryPayload: EntryPayload,
    val status: ConversationEntryStatus = ConversationEntryStatus.Sent,
) {
    fun toConversationEntry(): ConversationEntry = CoreConversationEntry(
        conversationId = UUID.fromString(conversationId),
        entryId = entryId,
        sender = sender,
        senderDisplayName = senderDisplayName ?: sender.displayName.orEmpty(),
        payload = entryPayload,
        status = status,
        timestamp = timestamp,
        entryType = entryType,
    )

    data class Page(val entries: List<NetworkConversationEntry>)
}
