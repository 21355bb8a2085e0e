/*
 * Adapts a collector of successful results so that it accepts plain conversation lists: each list
 * it receives is wrapped in Result.Success and passed straight on.
 */
package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversation.Conversation

import kotlinx.coroutines.flow.FlowCollector

internal class ConversationsListCollector(
    private val collector: FlowCollector<Result.Success<List<Conversation>>>
) : FlowCollector<List<Conversation>> {
    override suspend fun emit(value: List<Conversation>) = collector.emit(Result.Success(value))
}
