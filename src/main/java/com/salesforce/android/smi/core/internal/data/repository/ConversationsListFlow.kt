/*
 * Presents a flow of conversation lists as a flow of successful results. Collecting it collects
 * the source flow through ConversationsListCollector, so every list becomes exactly one
 * Result.Success. Exceptions from the source still propagate to the caller.
 */
package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversation.Conversation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationsListFlow(
    private val flow: Flow<List<Conversation>>
) : Flow<Result.Success<List<Conversation>>> {
    override suspend fun collect(collector: FlowCollector<Result.Success<List<Conversation>>>) =
        flow.collect(ConversationsListCollector(collector))
}
