/*
 * Presents a flow of paged database conversation rows as a flow of successful paged domain
 * conversations. Collection runs the source flow through PagedConversationsCollector, so each
 * PagingData the source emits yields exactly one Result.Success with its items mapped.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.PagingData

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated
import com.salesforce.android.smi.network.data.domain.conversation.Conversation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PagedConversationsFlow(
    private val flow: Flow<PagingData<DatabaseConversationWithRelated>>
) : Flow<Result.Success<PagingData<Conversation>>> {
    override suspend fun collect(collector: FlowCollector<Result.Success<PagingData<Conversation>>>) =
        flow.collect(PagedConversationsCollector(collector))
}
