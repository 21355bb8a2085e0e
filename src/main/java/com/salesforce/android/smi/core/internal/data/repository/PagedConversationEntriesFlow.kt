/*
 * Streams the paged entries of one conversation, starting with a loading result and then
 * successful page data. A pager reads pages from a local paging source and is backed by a remote
 * mediator. Each page is combined with the outbound and inbound watermarks and the file map, then
 * mapped to entries and filtered. The current paging source is shared with a background collector
 * that invalidates it on every change.
 */
@file:OptIn(androidx.paging.ExperimentalPagingApi::class)

package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry

import java.io.File
import java.util.UUID

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal fun ConversationEntryRepository.getPagedConversationEntriesFlow(
    conversationId: UUID,
    pageSize: Int
): Flow<Result<PagingData<ConversationEntry>>> = flow {
    // Jobs launched here are children of the collecting coroutine, so they are cancelled along
    // with it.
    val flowScope = CoroutineScope(coroutineContext)
    emit(Result.Loading)

    val conversationEntryRemoteMediator = ConversationEntryRemoteMediator(
        conversationId = conversationId,
        pageSize = pageSize,
        conversationEntryRepository = this@getPagedConversationEntriesFlow,
        restService = restService
    )

    // Room's paging source can miss a write made while its first page loads, so each write to the
    // entries also invalidates the current source.
    var pagingSource: PagingSource<Int, DatabaseConversationEntryWithRelated>? = null
    // Until the pager first calls the factory, pagingSource is null, so changes made before then
    // are skipped.
    flowScope.launch { conversationEntryRepositoryDao.entriesChangedFlow().collect { pagingSource?.invalidate() } }
    // The factory stores each new source the pager creates after an invalidation, so the collector
    // above always targets the latest one.
    val pagedList = pagingDataFactory
        .createPager(
            pageSize = pageSize,
            remoteMediator = conversationEntryRemoteMediator
        ) { conversationEntryRepositoryDao.readPagedList(conversationId).also { pagingSource = it } }
        .flow.cachedIn(flowScope)

    val outboundReceiptsFlow = conversationRepositoryDao.readOutboundWatermarkAsFlow(conversationId)
    val inboundReceiptsFlow = conversationRepositoryDao.readInboundWatermarkAsFlow(conversationId)

    // Nothing is emitted until all four flows have emitted once. After that, a new watermark or
    // file map re-maps the latest paging data.
    emitAll(combine(
        pagedList,
        outboundReceiptsFlow,
        inboundReceiptsFlow,
        fileRepository.getFlow()
    ) { paging, outboundReceipts, inboundReceipts, fileMetadata: HashMap<String, Result<File>> ->

        Result.Success(data = paging
            .map(entryMapper(flowScope, outboundReceipts, inboundReceipts, fileMetadata))
            .filter { shouldShowEntry(it) })
    }.catch {
        // The original error is kept as the cause, and the flow ends after emitting it.
        emit(Result.Error(Exception(it.message, it)))
    })
}
