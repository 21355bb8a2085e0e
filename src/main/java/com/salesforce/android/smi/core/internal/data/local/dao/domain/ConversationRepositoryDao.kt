/*
 * Stores conversations and their participants in the Room database and hands back paging sources
 * and flows over them. saveWithParticipants and saveWith each run in a transaction that first
 * calls saveIfAbsent, so both accept an id that is not stored yet. The watermark and last-activity
 * updates go straight to conversationDao by id. Participants are linked to conversations through
 * DatabaseConversationParticipantCrossRef rows rather than a column on the conversation.
 */
package com.salesforce.android.smi.core.internal.data.local.dao.domain

import androidx.paging.PagingSource
import androidx.room.withTransaction
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversation
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseConversationParticipantCrossRef
import com.salesforce.android.smi.core.internal.data.mapper.mapToDatabaseParticipant
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import com.salesforce.android.smi.network.internal.api.rest.ConversationDomainDao
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * Conversations are created on first use, under the client's developer name.
 */
internal class ConversationRepositoryDao(
    private val dbInstance: CoreDatabase,
    private val developerName: String,
) : ConversationDomainDao {
    /**
     * One transaction holds the conversation row, the participant rows and their links, so if any
     * step throws, none of them is kept.
     */
    suspend fun saveWithParticipants(conversationId: UUID, participants: List<CoreParticipant>) {
        dbInstance.withTransaction {
            saveIfAbsent(conversationId)
            // An entry's sender carries no client menu, so a participant keeps the one it joined with.
            val menus = dbInstance.participantDao().get(participants.map { it.subject }).associate { it.subject to it.clientMenu }
            // Example: subject A is stored with menu M. If A arrives with a null clientMenu it is
            // saved with M, and if it arrives with menu N it is saved with N. A subject not stored
            // before that arrives with no menu is saved with null.
            dbInstance.participantDao().save(participants.map { it.mapToDatabaseParticipant().run { copy(clientMenu = clientMenu ?: menus[subject]) } })
            dbInstance.conversationParticipantCrossRefDao()
                .save(participants.map { DatabaseConversationParticipantCrossRef(conversationId, it.subject) })
        }
    }

    /**
     * Uses the entry's own timestamp, not the current time, as the conversation's last activity.
     */
    suspend fun updateLastActivityTimestamp(conversationId: UUID, entry: CoreConversationEntry) {
        dbInstance.conversationDao().updateLastActivityTimestamp(conversationId, entry.timestamp)
    }

    /** Newest activity first when sortedByActivityDescending, oldest first otherwise. */
    fun readPagedList(sortedByActivityDescending: Boolean = false): PagingSource<Int, DatabaseConversationWithRelated> =
        if (sortedByActivityDescending) {
            dbInstance.conversationDao().readPagedListByActivityDescending()
        } else {
            dbInstance.conversationDao().readPagedList()
        }

    /** Newest activity first. */
    fun readListFlow(limit: Int): Flow<List<DatabaseConversationWithRelated>> = dbInstance.conversationDao().readListFlow(limit)

    /** The other side has read the user's entries up to [timestamp]. */
    suspend fun updateOutboundWatermark(conversationId: UUID, timestamp: Long) {
        dbInstance.conversationDao().updateOutboundWatermark(conversationId, timestamp)
    }

    /** The user has read the other side's entries up to [timestamp]. */
    suspend fun updateInboundWatermark(conversationId: UUID, timestamp: Long) {
        dbInstance.conversationDao().updateInboundWatermark(conversationId, timestamp)
    }

    /**
     * Emits null while no outbound watermark is stored, and entryMapper takes null as nothing
     * read.
     */
    fun readOutboundWatermarkAsFlow(conversationId: UUID): Flow<Long?> =
        dbInstance.conversationDao().readOutboundWatermarkAsFlow(conversationId)

    fun readInboundWatermarkAsFlow(conversationId: UUID): Flow<Long?> =
        dbInstance.conversationDao().readInboundWatermarkAsFlow(conversationId)

    /** The submission time is now. */
    override suspend fun saveWith(conversationId: UUID, preChatFields: List<PreChatField>?, termsAndConditions: TermsAndConditions?): UUID =
        dbInstance.withTransaction {
            // Makes sure the row exists, so that updatePreChat has a row to change even for a
            // conversation never stored before.
            saveIfAbsent(conversationId)
            dbInstance.conversationDao().updatePreChat(conversationId, preChatFields, termsAndConditions, System.currentTimeMillis())
            // Returns the id it was given, whether its row is new or not.
            conversationId
        }

    /**
     * A row built here starts with lastActivityTimestamp 0 and with null pre-chat data and
     * watermarks.
     */
    private suspend fun saveIfAbsent(conversationId: UUID) {
        dbInstance.conversationDao().saveIfAbsent(DatabaseConversation(conversationId, developerName))
    }
}
