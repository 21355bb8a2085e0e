/*
 * Does the same work as PagedConversationsCollector: it maps each row to a domain conversation and
 * wraps the snapshot in Result.Success. It reorders nothing, so any ordering comes from the rows
 * the source already emits.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.PagingData
import androidx.paging.map

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated
import com.salesforce.android.smi.core.internal.data.mapper.mapToConversation
import com.salesforce.android.smi.network.data.domain.conversation.Conversation

import kotlinx.coroutines.flow.FlowCollector

internal class SortedPagedConversationsCollector(
    private val collector: FlowCollector<Result.Success<PagingData<Conversation>>>
) : FlowCollector<PagingData<DatabaseConversationWithRelated>> {
    /**
     * The mapping is applied lazily per item as pages load, and the item order within the
     * PagingData is left as it is.
     */
    override suspend fun emit(value: PagingData<DatabaseConversationWithRelated>) =
        collector.emit(
            Result.Success(
                value.map { mapToConversation(it) }
            )
        )
}
