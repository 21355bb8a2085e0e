package com.salesforce.android.smi.core

import androidx.paging.PagingData
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.core.events.CoreEvent
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The messaging client for one [Configuration]: conversations, the server's events and the
 * deployment's remote configuration.
 */
interface CoreClient {
    val configuration: Configuration

    /** Entries, typing, connection changes and errors as they arrive over the event stream. */
    val events: Flow<CoreEvent>

    /** Opens the event stream in [scope]; a second call while it is open does nothing. */
    fun start(scope: CoroutineScope)

    /** Closes the event stream. */
    fun stop()

    /** Closes the event stream and releases the client; it can't be used afterwards. */
    fun destroy()

    fun conversationClient(conversationId: UUID): ConversationClient

    suspend fun retrieveRemoteConfiguration(): Result<RemoteConfiguration>

    /** The conversations stored on this device, newest activity first, refreshed from the server. */
    fun conversations(limit: Int): Flow<Result<List<Conversation>>>

    fun conversationsPaged(pageSize: Int, sortedByActivityDescending: Boolean = true): Flow<Result<PagingData<Conversation>>>

    /** Whether the deployment's business hours include now. */
    suspend fun isWithinBusinessHours(): Result<Boolean>

    /** Registers the device's push notification token with the server. */
    suspend fun registerDevice(token: String): Result<String>
}
