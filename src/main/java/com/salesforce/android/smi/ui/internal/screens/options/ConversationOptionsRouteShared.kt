/*
 * Declares what the conversation options screen reads from the shared conversation route: two
 * state streams, one for the paged chat feed and one for the conversation result, plus a callback
 * to send a chosen option reply.
 */
package com.salesforce.android.smi.ui.internal.screens.options

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedPagingState
import kotlinx.coroutines.flow.StateFlow

internal interface ConversationOptionsRouteShared {
    val pagedItems: StateFlow<ChatFeedPagingState>
    val conversation: StateFlow<Result<Conversation>>
    fun sendReply(optionItem: OptionItem)
}
