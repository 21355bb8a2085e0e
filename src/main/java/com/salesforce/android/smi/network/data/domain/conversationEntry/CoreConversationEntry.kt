/*
 * Holds one conversation entry as an immutable data class, so equality and copy cover every listed
 * field; error defaults to null.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.data.domain.participant.Participant
import java.util.UUID

/**
 * entryType is stored apart from payload.entryType and nothing here keeps the two in step, so
 * whoever builds one sets both.
 */
data class CoreConversationEntry(
    override val conversationId: UUID,
    override val entryId: String,
    override val sender: Participant,
    override val senderDisplayName: String,
    override val payload: EntryPayload,
    override val status: ConversationEntryStatus,
    override val timestamp: Long,
    override val entryType: ConversationEntryType,
    override val error: NetworkError? = null,
) : ConversationEntry
