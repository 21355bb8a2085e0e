/*
 * Room DAO for conversation rows: an insert that keeps existing rows, guarded updates for activity
 * time and watermarks, and reads as a Flow or a PagingSource. Each update returns the number of
 * rows changed. A 0 means the conversation is missing or, for a guarded update, the new value was
 * not larger: with outboundWatermark at 100, updating to 90 changes 0 rows and updating to 150
 * changes 1. Flow and PagingSource reads query again when the table changes.
 */
package com.salesforce.android.smi.core.internal.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversation
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import java.util.UUID
import kotlinx.coroutines.flow.Flow

@Dao
internal interface ConversationDao {
    /** Keeps an existing row as it is. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun saveIfAbsent(conversation: DatabaseConversation): Long

    /** Never moves the timestamp back. */
    @Query("UPDATE DatabaseConversation SET lastActivityTimestamp = :timestamp WHERE conversationId = :conversationId AND lastActivityTimestamp < :timestamp")
    suspend fun updateLastActivityTimestamp(conversationId: UUID, timestamp: Long): Int

    /**
     * Overwrites all three columns unconditionally, so passing a null list or null terms clears
     * the stored value.
     */
    @Query(
        "UPDATE DatabaseConversation SET preChatFields = :preChatFields, termsAndConditions = :termsAndConditions, " +
            "preChatSubmissionTimestamp = :submissionTimestamp WHERE conversationId = :conversationId",
    )
    suspend fun updatePreChat(conversationId: UUID, preChatFields: List<PreChatField>?, termsAndConditions: TermsAndConditions?, submissionTimestamp: Long): Int

    /**
     * Transaction keeps each conversation row consistent with the relations its result type loads,
     * and the limit keeps the most recently active ones.
     */
    @Transaction
    @Query("SELECT * FROM DatabaseConversation ORDER BY lastActivityTimestamp DESC LIMIT :limit")
    fun readListFlow(limit: Int): Flow<List<DatabaseConversationWithRelated>>

    /**
     * Oldest activity first, unlike the next query.
     */
    @Transaction
    @Query("SELECT * FROM DatabaseConversation ORDER BY lastActivityTimestamp")
    fun readPagedList(): PagingSource<Int, DatabaseConversationWithRelated>

    @Transaction
    @Query("SELECT * FROM DatabaseConversation ORDER BY lastActivityTimestamp DESC")
    fun readPagedListByActivityDescending(): PagingSource<Int, DatabaseConversationWithRelated>

    /** Never moves the watermark back. */
    @Query("UPDATE DatabaseConversation SET outboundWatermark = :timestamp WHERE conversationId = :conversationId AND (outboundWatermark IS NULL OR outboundWatermark < :timestamp)")
    suspend fun updateOutboundWatermark(conversationId: UUID, timestamp: Long): Int

    /** Never moves the watermark back. */
    @Query("UPDATE DatabaseConversation SET inboundWatermark = :timestamp WHERE conversationId = :conversationId AND (inboundWatermark IS NULL OR inboundWatermark < :timestamp)")
    suspend fun updateInboundWatermark(conversationId: UUID, timestamp: Long): Int

    /**
     * Emits null both when the conversation is missing and when no watermark has been set yet.
     */
    @Query("SELECT outboundWatermark FROM DatabaseConversation WHERE conversationId = :conversationId")
    fun readOutboundWatermarkAsFlow(conversationId: UUID): Flow<Long?>

    @Query("SELECT inboundWatermark FROM DatabaseConversation WHERE conversationId = :conversationId")
    fun readInboundWatermarkAsFlow(conversationId: UUID): Flow<Long?>
}
