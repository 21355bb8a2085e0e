/*
 * Room entity for one conversation entry, and its read model. The error is split into
 * errorMessage, errorCode and errorFileSizeLimit so the mapper can rebuild it. isDirty comes from
 * the caller of mapToDatabaseConversationEntry.
 */
package com.salesforce.android.smi.core.internal.data.local.dto

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import java.util.UUID

/**
 * One entry; its sender and payload are stored whole as JSON, and the payload's parts are also
 * written to the payload tables.
 */
@Entity
internal data class DatabaseConversationEntry(
    @PrimaryKey val entryId: String,
    val conversationId: UUID,
    val sender: CoreParticipant,
    val senderDisplayName: String,
    val entryType: ConversationEntryType,
    val status: ConversationEntryStatus,
    val timestamp: Long,
    val payload: EntryPayload,
    val errorMessage: String?,
    val errorCode: Int?,
    val isDirty: Boolean,
    val errorFileSizeLimit: Int? = null,
)

/**
 * Embeds only the entry row, so the payload comes from the entry's own payload column and not from
 * the payload tables.
 */
internal data class DatabaseConversationEntryWithRelated(
    @Embedded val entry: DatabaseConversationEntry,
)
