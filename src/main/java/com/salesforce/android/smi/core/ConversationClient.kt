package com.salesforce.android.smi.core

import androidx.paging.PagingData
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * One conversation: its entries, paged from the local store and the server, and everything the
 * user sends into it. Each send stores the entry as Sending first, then as Sent or Error.
 */
interface ConversationClient {
    val conversationId: UUID

    /** The conversation as stored on this device; Error until it exists. */
    val conversation: Flow<Result<Conversation>>

    fun conversationEntriesPaged(pageSize: Int): Flow<Result<PagingData<ConversationEntry>>>

    /**
     * Creates the conversation on the server with the pre-chat values filled in [remoteConfiguration]
     * (or, when it exists, starts a new messaging session with them).
     */
    suspend fun submitRemoteConfiguration(remoteConfiguration: RemoteConfiguration, createConversationOnSubmit: Boolean = true): Result<Conversation>

    suspend fun sendMessage(message: String): Result<ConversationEntry>

    suspend fun sendReply(reply: OptionItem): Result<ConversationEntry>

    suspend fun sendForm(form: Message.FormMessage): Result<ConversationEntry>

    suspend fun sendImage(file: File): Result<ConversationEntry>

    suspend fun sendPdf(file: File): Result<ConversationEntry>

    suspend fun retryEntry(entry: ConversationEntry): Result<ConversationEntry>

    suspend fun retryEntry(entry: ConversationEntry, remoteConfiguration: RemoteConfiguration): Result<ConversationEntry>

    /** Tells the server the user has read [entry] and everything before it. */
    suspend fun markAsRead(entry: ConversationEntry): Result<Unit>

    /** Tells the server the user is typing. */
    suspend fun sendTypingEvent(): Result<Unit>
}
