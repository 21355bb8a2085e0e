package com.salesforce.android.smi.network.internal.api.rest

import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus

/**
 * Local store of conversation entries, as the network client writes them. A transactionBlock runs
 * in the same transaction as the write, so the write is undone when the block throws.
 */
internal interface ConversationEntryDomainDao {
    suspend fun save(result: ConversationEntry): String

    suspend fun save(result: ConversationEntry, isDirty: Boolean): String

    suspend fun save(result: ConversationEntry, isDirty: Boolean, transactionBlock: suspend () -> Unit): String

    suspend fun read(id: String): ConversationEntry?

    suspend fun updateError(id: String, message: String?, code: Int?): Int

    suspend fun updateStatus(id: String, status: ConversationEntryStatus): Int

    suspend fun updateStatus(id: String, status: ConversationEntryStatus, transactionBlock: suspend () -> Unit): Int
}
