/*
 * Declares what every conversation entry exposes: who sent it, its payload, delivery status, time
 * and kind, and a network error when there is one.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.data.domain.participant.Participant
import java.util.UUID

interface ConversationEntry {
    val conversationId: UUID
    val entryId: String
    val sender: Participant
    val senderDisplayName: String
    /**
     * The payload carries its own entryType as well as the one below.
     */
    val payload: EntryPayload
    val status: ConversationEntryStatus
    val timestamp: Long
    val entryType: ConversationEntryType
    val error: NetworkError?
}
