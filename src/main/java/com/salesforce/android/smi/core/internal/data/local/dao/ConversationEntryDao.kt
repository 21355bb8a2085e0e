/*
 * Room DAO for a conversation's entries. It reads them with their related rows as a single lookup,
 * a limited list, a Flow or a PagingSource, and updates status or error by entry id. Saves come
 * from BaseDao and replace an entry with the same key.
 */
package com.salesforce.android.smi.core.internal.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Query
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntry
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * Lists are newest first.
 */
@Dao
internal interface ConversationEntryDao : BaseDao<DatabaseConversationEntry> {
    /**
     * Returns null when no entry has this id.
     */
    @Query("SELECT * FROM DatabaseConversationEntry WHERE entryId = :id")
    suspend fun readConversationEntry(id: String): DatabaseConversationEntryWithRelated?

    @Query("SELECT * FROM DatabaseConversationEntry WHERE conversationId = :conversationId ORDER BY timestamp DESC LIMIT :limit")
    suspend fun readList(conversationId: UUID, limit: Int): List<DatabaseConversationEntryWithRelated>

    /**
     * Emits again with the newest limit entries whenever the observed tables change.
     */
    @Query("SELECT * FROM DatabaseConversationEntry WHERE conversationId = :conversationId ORDER BY timestamp DESC LIMIT :limit")
    fun readListFlow(conversationId: UUID, limit: Int): Flow<List<DatabaseConversationEntryWithRelated>>

    /**
     * MIN over no rows yields null, so an empty conversation gives null, not 0.
     */
    @Query("SELECT MIN(timestamp) FROM DatabaseConversationEntry WHERE conversationId = :conversationId")
    suspend fun readOldestTimestamp(conversationId: UUID): Long?

    @Query("SELECT * FROM DatabaseConversationEntry WHERE conversationId = :conversationId ORDER BY timestamp DESC")
    fun readPagedList(conversationId: UUID): PagingSource<Int, DatabaseConversationEntryWithRelated>

    /**
     * Passing null for both clears a recorded error.
     */
    @Query("UPDATE DatabaseConversationEntry SET errorMessage = :message, errorCode = :code WHERE entryId = :id")
    suspend fun updateError(id: String, message: String?, code: Int?): Int

    /**
     * Returns 0 when no entry has this id.
     */
    @Query("UPDATE DatabaseConversationEntry SET status = :status WHERE entryId = :id")
    suspend fun updateStatus(id: String, status: ConversationEntryStatus): Int
}
