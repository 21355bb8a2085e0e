package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationEntryRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.core.internal.data.mapper.mapToCoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.internal.api.rest.RestService
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ConversationEntryRepository(
    internal val restService: RestService,
    internal val conversationEntryRepositoryDao: ConversationEntryRepositoryDao,
    internal val conversationRepositoryDao: ConversationRepositoryDao,
    internal val fileRepository: FileRepository = FileRepository(),
    internal val pagingDataFactory: PagingDataFactory = PagingDataFactory(),
) {
    /**
     * Maps a stored entry for the feed. The watermarks, the attachment files and the scope are
     * given for the receipts and downloads of the network client; stored entries are shown as
     * they are.
     */
    @Suppress("UNUSED_PARAMETER")
    fun entryMapper(
        scope: CoroutineScope,
        outboundWatermark: Long?,
        inboundWatermark: Long?,
        fileMetadata: HashMap<String, Result<File>>,
    ): suspend (DatabaseConversationEntryWithRelated) -> ConversationEntry = { it.mapToCoreConversationEntry() }

    /** Receipts and typing indicators are events, not feed entries. */
    fun shouldShowEntry(entry: ConversationEntry): Boolean = when (entry.payload) {
        is EntryPayload.AcknowledgeDeliveryPayload,
        is EntryPayload.AcknowledgeReadPayload,
        is EntryPayload.TypingIndicatorPayload,
        is EntryPayload.TypingStartedIndicatorPayload,
        is EntryPayload.TypingStoppedIndicatorPayload,
        -> false
        else -> true
    }
}
