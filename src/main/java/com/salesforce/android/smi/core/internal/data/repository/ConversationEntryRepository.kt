package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.common.api.getData
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationEntryRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.core.internal.data.mapper.mapToCoreConversationEntry
import com.salesforce.android.smi.core.internal.data.mapper.withFiles
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.internal.api.rest.RestService
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ConversationEntryRepository(
    internal val restService: RestService,
    internal val conversationEntryRepositoryDao: ConversationEntryRepositoryDao,
    internal val conversationRepositoryDao: ConversationRepositoryDao,
    internal val fileRepository: FileRepository,
    internal val pagingDataFactory: PagingDataFactory = PagingDataFactory(),
) {
    /**
     * Maps a stored entry for the feed with the local copies of its attachments; one that has
     * none yet is downloaded in [scope]. A sent entry of the user's at or before
     * [outboundWatermark], or of the other side's at or before [inboundWatermark], shows as Read.
     */
    fun entryMapper(
        scope: CoroutineScope,
        outboundWatermark: Long?,
        inboundWatermark: Long?,
        fileMetadata: HashMap<String, Result<File>>,
    ): suspend (DatabaseConversationEntryWithRelated) -> ConversationEntry = { row ->
        val watermark = if (row.entry.sender.isLocal) outboundWatermark else inboundWatermark
        val isRead = watermark != null && row.entry.timestamp <= watermark &&
            (row.entry.status == ConversationEntryStatus.Sent || row.entry.status == ConversationEntryStatus.Delivered)
        (if (isRead) row.copy(entry = row.entry.copy(status = ConversationEntryStatus.Read)) else row).mapToCoreConversationEntry().withFiles { asset ->
            // An attachment still being sent is named by its local file's path.
            fileMetadata[asset.id]?.getData() ?: File(asset.id).takeIf { it.isFile } ?: null.also { fileRepository.download(scope, restService, asset) }
        }
    }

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
