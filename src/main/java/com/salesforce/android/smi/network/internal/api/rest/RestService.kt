package com.salesforce.android.smi.network.internal.api.rest

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import java.io.File
import java.util.UUID

/**
 * The messaging server's REST calls.
 */
internal interface RestService {
    /**
     * Up to [limit] entries of the conversation, newest first, all older than [olderThanTimestamp]
     * (the newest ones when it is null); an empty list means there are no more.
     */
    suspend fun retrieveConversationEntries(conversationId: UUID, limit: Int, olderThanTimestamp: Long?): Result<List<ConversationEntry>>

    /** Downloads the server's copy of an attachment into [target]. */
    suspend fun downloadFile(fileId: String, target: File): Result<File>
}
