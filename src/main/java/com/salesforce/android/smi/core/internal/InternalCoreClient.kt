package com.salesforce.android.smi.core.internal

import android.content.Context
import androidx.paging.PagingData
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.Configuration
import com.salesforce.android.smi.core.ConversationClient
import com.salesforce.android.smi.core.CoreClient
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.core.events.CoreEvent
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationRepositoryDao
import com.salesforce.android.smi.core.internal.data.repository.ConversationRepository
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The client's local side: its stored conversations. The members that need the server are not
 * written yet and throw NotImplementedError.
 */
internal class InternalCoreClient private constructor(
    override val configuration: Configuration,
    private val conversationRepository: ConversationRepository,
) : CoreClient {
    companion object {
        fun create(context: Context, configuration: Configuration): CoreClient {
            val database = CoreDatabase.getInstance(context)
            val conversationRepositoryDao = ConversationRepositoryDao(database, configuration.developerName)
            return InternalCoreClient(configuration, ConversationRepository(conversationRepositoryDao))
        }
    }

    override val events: Flow<CoreEvent>
        get() = throw NotImplementedError("network issue")

    override fun start(scope: CoroutineScope) = throw NotImplementedError("network issue")

    override fun stop() = throw NotImplementedError("network issue")

    /** The database stays open for the process: it is shared by every client. */
    override fun destroy() = Unit

    override fun conversationClient(conversationId: UUID): ConversationClient = throw NotImplementedError("network issue")

    override suspend fun retrieveRemoteConfiguration(): Result<RemoteConfiguration> = throw NotImplementedError("network issue")

    override fun conversations(limit: Int): Flow<Result<List<Conversation>>> = conversationRepository.getConversations(limit)

    override fun conversationsPaged(pageSize: Int, sortedByActivityDescending: Boolean): Flow<Result<PagingData<Conversation>>> =
        conversationRepository.getPagedConversations(pageSize, sortedByActivityDescending)

    override suspend fun isWithinBusinessHours(): Result<Boolean> = throw NotImplementedError("network issue")

    override suspend fun registerDevice(token: String): Result<String> = throw NotImplementedError("network issue")
}
