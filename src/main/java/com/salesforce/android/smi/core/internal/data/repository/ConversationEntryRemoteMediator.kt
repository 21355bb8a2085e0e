package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.network.internal.api.rest.RestService
import java.util.UUID

/**
 * Fetches the conversation's entries from the server into the database as the feed pages back:
 * the newest page on refresh, then each page older than the oldest entry stored, whatever the
 * paging state holds.
 */
@OptIn(ExperimentalPagingApi::class)
internal class ConversationEntryRemoteMediator(
    private val conversationId: UUID,
    private val pageSize: Int,
    private val conversationEntryRepository: ConversationEntryRepository,
    private val restService: RestService,
) : RemoteMediator<Int, DatabaseConversationEntryWithRelated>() {
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, DatabaseConversationEntryWithRelated>,
    ): MediatorResult {
        // The feed is newest first, so nothing comes before its first page.
        val olderThanTimestamp = when (loadType) {
            LoadType.REFRESH -> null
            LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
            LoadType.APPEND -> conversationEntryRepository.conversationEntryRepositoryDao.readOldestTimestamp(conversationId)
                ?: return MediatorResult.Success(endOfPaginationReached = true)
        }
        return when (val result = restService.retrieveConversationEntries(conversationId, pageSize, olderThanTimestamp)) {
            is Result.Success -> {
                result.data.forEach { conversationEntryRepository.conversationEntryRepositoryDao.save(it) }
                MediatorResult.Success(endOfPaginationReached = result.data.isEmpty())
            }
            is Result.Error -> MediatorResult.Error(result.exception)
            Result.Loading -> MediatorResult.Error(IllegalStateException("The fetch did not finish"))
        }
    }
}
