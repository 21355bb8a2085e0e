/*
 * Builds one client from a configuration and feeds the server's event stream into the local store.
 * create wires the shared database, one conversation DAO, one RestClient, the entry repository
 * with the attachments folder, and the token DAO. start launches one collector job that forwards
 * connection changes and passes each entry to receive. receive stores new entries, applies
 * delivery and read receipts to the acknowledged entry, and emits an event. start and stop are
 * synchronized on the client, so they never interleave. Conversation clients made here share this
 * client's RestClient and repositories.
 */
package com.salesforce.android.smi.core.internal

import android.content.Context
import androidx.paging.PagingData
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.common.internal.util.FileUtil
import com.salesforce.android.smi.core.Configuration
import com.salesforce.android.smi.core.ConversationClient
import com.salesforce.android.smi.core.CoreClient
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.core.events.CoreEvent
import com.salesforce.android.smi.core.data.domain.conversationEntry.entryPayload.event.typing.TypingIndicatorStatus
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationEntryRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dao.domain.DefaultNotificationTokenDomainDao
import com.salesforce.android.smi.core.internal.data.repository.ConversationEntryRepository
import com.salesforce.android.smi.core.internal.data.repository.FileRepository
import com.salesforce.android.smi.core.internal.util.AbstractEventFlow
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.internal.api.rest.RestClient
import com.salesforce.android.smi.network.internal.api.sse.ServerSentEvent
import com.salesforce.android.smi.network.internal.api.sse.ServerSentEventClient
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationRepositoryDao
import com.salesforce.android.smi.core.internal.data.repository.ConversationRepository
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The client of one configuration: its stored conversations, the server's REST calls and its
 * event stream. Entries that arrive over the stream are stored and sent on as [CoreEvent]s;
 * receipts move the acknowledged entry to Delivered or Read (a read one of the user's also moves the
 * conversation's outbound watermark), typing only goes out as an event.
 */
internal class InternalCoreClient private constructor(
    override val configuration: Configuration,
    private val conversationRepository: ConversationRepository,
    private val conversationEntryRepository: ConversationEntryRepository,
    private val restClient: RestClient,
    private val notificationTokenDao: DefaultNotificationTokenDomainDao,
) : CoreClient {
    /**
     * The only way to build a client, since the constructor is private.
     */
    companion object {
        fun create(context: Context, configuration: Configuration): CoreClient {
            // Taken from its shared instance, so every client in the process uses the same
            // database.
            val database = CoreDatabase.getInstance(context)
            // One DAO, built with the developer name, is shared by the entry DAO, the entry
            // repository and the conversation repository.
            val conversationRepositoryDao = ConversationRepositoryDao(database, configuration.developerName)
            // One RestClient serves the REST calls, the event stream and every conversation
            // client.
            val restClient = RestClient(configuration)
            val conversationEntryRepository = ConversationEntryRepository(
                restClient,
                ConversationEntryRepositoryDao.create(database, conversationRepositoryDao),
                conversationRepositoryDao,
                FileRepository(FileUtil.createDirectory(context)),
            )
            return InternalCoreClient(
                configuration,
                ConversationRepository(conversationRepositoryDao),
                conversationEntryRepository,
                restClient,
                DefaultNotificationTokenDomainDao.create(context),
            )
        }
    }

    /**
     * An anonymous subclass, as AbstractEventFlow is abstract; its flow is exposed as events.
     */
    private val eventFlow = object : AbstractEventFlow<CoreEvent>() {}
    /**
     * Null, or no longer active, when no stream is open; only the synchronized start and stop
     * change it.
     */
    private var eventJob: Job? = null

    override val events: Flow<CoreEvent> = eventFlow.flow

    @Synchronized
    override fun start(scope: CoroutineScope) {
        // A live job means the stream is already open; a finished or cancelled job is replaced.
        if (eventJob?.isActive == true) return
        // Collects on the IO dispatcher inside the caller's scope, so cancelling that scope also
        // ends the stream.
        eventJob = scope.launch(Dispatchers.IO) {
            ServerSentEventClient(restClient).events().collect { event ->
                when (event) {
                    is ServerSentEvent.Connection -> eventFlow.sendEvent(CoreEvent.Connection(event))
                    is ServerSentEvent.Entry -> try {
                        // A failure while storing one entry becomes an error event, and collection
                        // goes on with the next event.
                        receive(event.conversationEntry)
                    } catch (e: Exception) {
                        // An exception without a message gets UNKNOWN_EXCEPTION as its text.
                        eventFlow.sendEvent(CoreEvent.Error(e.message ?: CoreEvent.Error.UNKNOWN_EXCEPTION, e))
                    }
                }
            }
        }
    }

    @Synchronized
    override fun stop() {
        // Stopping an idle client does nothing, so Closed is not sent twice.
        if (eventJob?.isActive != true) return
        eventJob?.cancel()
        eventJob = null
        // Emitted here because cancelling the job ends collection without any event from the
        // stream.
        eventFlow.sendEvent(CoreEvent.Connection(ServerSentEvent.Connection.Closed))
    }

    /** The database stays open for the process: it is shared by every client. */
    override fun destroy() = stop()

    /**
     * Each call makes a new conversation client over the same RestClient and repositories.
     */
    override fun conversationClient(conversationId: UUID): ConversationClient =
        InternalConversationClient(conversationId, restClient, conversationRepository, conversationEntryRepository)

    override suspend fun retrieveRemoteConfiguration(): Result<RemoteConfiguration> = restClient.retrieveRemoteConfiguration()

    /** The server's conversations are stored first, then the stored ones follow the database. */
    override fun conversations(limit: Int): Flow<Result<List<Conversation>>> = flow {
        (restClient.conversations(limit) as? Result.Success)?.data?.forEach {
            // A failed server call is skipped without error; only successful data is saved, each
            // conversation by its id with its participants.
            conversationRepository.conversationRepositoryDao.saveWithParticipants(it.conversationId, it.participants)
        }
        // From here on the flow follows the database.
        emitAll(conversationRepository.getConversations(limit))
    }

    override fun conversationsPaged(pageSize: Int, sortedByActivityDescending: Boolean): Flow<Result<PagingData<Conversation>>> =
        conversationRepository.getPagedConversations(pageSize, sortedByActivityDescending)

    override suspend fun isWithinBusinessHours(): Result<Boolean> = restClient.isWithinBusinessHours()

    /** Sends the token only while the server does not have it yet. */
    override suspend fun registerDevice(token: String): Result<String> {
        // Saved as unregistered first. If nothing unregistered is read back, the token counts as
        // registered already and is returned without a call.
        notificationTokenDao.saveUnregistered(token)
        val request = notificationTokenDao.readUnregistered() ?: return Result.Success(token)
        // The status becomes registered only after the server accepts the token; a failure leaves
        // it unregistered for the next call.
        return restClient.registerDevice(request).also { if (it is Result.Success) notificationTokenDao.updateStatusRegistered() }
    }

    /** An entry already stored keeps its status; receipts and typing become what they tell. */
    private suspend fun receive(entry: ConversationEntry) {
        val entryDao = conversationEntryRepository.conversationEntryRepositoryDao
        // Typing payloads are never stored; the three kinds become Started or Stopped events.
        when (val payload = entry.payload) {
            is EntryPayload.TypingIndicatorPayload, is EntryPayload.TypingStartedIndicatorPayload ->
                eventFlow.sendEvent(CoreEvent.ConversationEvent.TypingIndicator(entry, TypingIndicatorStatus.Started))
            is EntryPayload.TypingStoppedIndicatorPayload ->
                eventFlow.sendEvent(CoreEvent.ConversationEvent.TypingIndicator(entry, TypingIndicatorStatus.Stopped))
            else -> {
                // An entry already present is not saved again, so a local entry keeps its status
                // when the server echoes it.
                if (entryDao.read(entry.entryId) == null) entryDao.save(entry)
                when (payload) {
                    is EntryPayload.AcknowledgeDeliveryPayload ->
                        entryDao.updateStatus(payload.acknowledgedConversationEntryIdentifier, ConversationEntryStatus.Delivered)
                    is EntryPayload.AcknowledgeReadPayload -> {
                        // Example: a read receipt for entry e sets e to Read, and if e was sent by
                        // the local user, the outbound watermark moves to e's timestamp.
                        entryDao.updateStatus(payload.acknowledgedConversationEntryIdentifier, ConversationEntryStatus.Read)
                        // The user's entries up to the one read show as read.
                        entryDao.read(payload.acknowledgedConversationEntryIdentifier)?.takeIf { it.sender.isLocal }?.let {
                            conversationRepository.conversationRepositoryDao.updateOutboundWatermark(it.conversationId, it.timestamp)
                        }
                    }
                    else -> Unit
                }
                // Every non-typing entry, receipts included, is emitted after the store has been
                // updated.
                eventFlow.sendEvent(CoreEvent.ConversationEvent.Entry(entry))
            }
        }
    }
}
