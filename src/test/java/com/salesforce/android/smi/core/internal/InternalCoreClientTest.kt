/*
 * Exercises the core client built by InternalCoreClientFactory against a MessagingServer started
 * for each test from the configuration file under stubs. The tests cover remote configuration,
 * business hours, conversation creation, sending and retrying messages, live events, paged entries
 * and device registration. Every test follows the same path: the fields build the server, the
 * client and a conversation client for a random conversation id, and the test calls the client.
 * The checks then read the client's results, its events flow, the CoreDatabase singleton or the
 * server's own records. @After destroys the factory's client and then stops the server.
 */
package com.salesforce.android.smi.core.internal

import android.content.Context
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.CoreConfiguration
import com.salesforce.android.smi.core.data.domain.conversationEntry.entryPayload.event.typing.TypingIndicatorStatus
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.core.events.CoreEvent
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.mapper.mapToCoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversation.CoreConversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.internal.api.rest.RestClient
import com.salesforce.android.smi.network.internal.api.sse.ServerSentEvent
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import messagingserver.MessagingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each job of the core client, through the factory, against the stand-in messaging server. */
@RunWith(RobolectricTestRunner::class)
class InternalCoreClientTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same map feeds both the server and the client configuration below, so the two agree on
     * organization id and developer name.
     */
    private val deployment = MessagingServer.readConfiguration(File("stubs/messagingserver/configuration.json"))
    private val server = MessagingServer(deployment).start()
    private val configuration = CoreConfiguration(server.url, deployment["organizationId"] as String, deployment["developerName"] as String, false)
    /**
     * Each test gets its own client, because stop destroys the factory's client after every test.
     */
    private val client = InternalCoreClientFactory.create(context, configuration)
    /**
     * A random id keeps this test's conversation apart from any other, so newestStoredEntry reads
     * only entries saved here.
     */
    private val conversationId = UUID.randomUUID()
    private val conversationClient = client.conversationClient(conversationId)

    @After
    fun stop() {
        InternalCoreClientFactory.destroy(context)
        server.stop()
    }

    /** The server's configuration with its required pre-chat fields and the terms filled in. */
    private suspend fun filledConfiguration(): RemoteConfiguration = (client.retrieveRemoteConfiguration() as Result.Success).data.apply {
        // Only required fields are filled: Email-typed fields get an address and every other type
        // gets the same text.
        forms.first().formFields.filter { it.required }.forEach { it.userInput = if (it.type == PreChatFieldType.Email) "ann@example.com" else "Billing" }
        // The non-null assertion relies on the server's configuration carrying terms and
        // conditions, which the first test also asserts.
        termsAndConditions!!.userInput = "true"
    }

    private suspend fun newestStoredEntry(): ConversationEntry =
        CoreDatabase.getInstance(context).conversationEntryDao().readList(conversationId, 1).single().mapToCoreConversationEntry()

    /**
     * Every wait on the server or on events is capped at 10 seconds, so a missing event fails the
     * test with a timeout instead of hanging.
     */
    private suspend fun <T> within(block: suspend () -> T): T = withTimeout(10_000) { block() }

    private fun agentPosts(entryType: String, payload: Map<String, Any?> = emptyMap()) {
        // The first element of the server's reply is checked as a status code, so a rejected post
        // fails here rather than later, while a test waits for the event it should cause.
        assertTrue(server.postAgentEntry(conversationId.toString(), mapOf("entryType" to entryType, "entryPayload" to payload)).first < 300)
    }

    @Test
    fun theRemoteConfigurationAndBusinessHoursComeFromTheServer() = runBlocking<Unit> {
        // The cast fails the test with a ClassCastException if the call returns an error.
        val remoteConfiguration = (client.retrieveRemoteConfiguration() as Result.Success).data
        // Comparing sets requires the form to offer every PreChatFieldType at least once, whatever
        // the order or duplicates.
        assertEquals(PreChatFieldType.entries.toSet(), remoteConfiguration.forms.first().formFields.map { it.type }.toSet())
        assertTrue(remoteConfiguration.forms.first().hiddenFormFields.all { it.isHidden })
        assertTrue(remoteConfiguration.termsAndConditions!!.isTermsAndConditionsRequired)
        // Only the success of the call is checked, not whether the current time falls inside the
        // hours.
        assertTrue(client.isWithinBusinessHours() is Result.Success)
    }

    @Test
    fun aConversationIsCreatedWithItsPreChatValuesAndListedWithTheServersOthers() = runBlocking<Unit> {
        // After submitting the filled configuration, the first value of the conversation flow must
        // carry an Email pre-chat field.
        assertTrue(conversationClient.submitRemoteConfiguration(filledConfiguration()) is Result.Success)
        assertTrue((conversationClient.conversation.first() as Result.Success).data.preChatFields!!.any { it.name == "Email" })
        val elsewhere = UUID.randomUUID()
        // This second conversation is made directly through RestClient, outside this client, so
        // the listing must include a conversation the client never created.
        RestClient(configuration).createConversation(elsewhere, mapOf("FirstName" to "Bo", "Email" to "bo@example.com", "Topic" to "Other"), true)

        // conversations(10) may emit non-success values first, so the wait takes the first
        // Success. filterIsInstance cannot check the list's element type, so each element is cast
        // below.
        val listed = within { client.conversations(10).filterIsInstance<Result.Success<List<*>>>().first() }.data
        assertTrue(listed.map { (it as CoreConversation).conversationId }.containsAll(listOf(conversationId, elsewhere)))
    }

    @Test
    fun aMessageBeforeTheConversationExistsFailsItsPreconditionUntilRetriedWithThePreChatValues() = runBlocking<Unit> {
        // Sending before any submitRemoteConfiguration returns an error, but the entry is still
        // stored, with a precondition-failed status and error that retryEntry can act on.
        assertTrue(conversationClient.sendMessage("early") is Result.Error)
        val failed = newestStoredEntry()
        assertEquals(ConversationEntryStatus.PreconditionFailedError, failed.status)
        assertTrue(failed.error is NetworkError.PreconditionFailedError)

        // Retrying with the filled configuration supplies the pre-chat values the first send
        // lacked. After that, the newest stored entry reads as Delivered.
        assertTrue(conversationClient.retryEntry(failed, filledConfiguration()) is Result.Success)
        assertEquals(ConversationEntryStatus.Delivered, newestStoredEntry().status)
    }

    @Test
    fun agentEntriesTypingAndReceiptsArriveAsEventsAndInThePagedEntries() = runBlocking<Unit> {
        // The result is not checked here; the previous test covers it.
        conversationClient.submitRemoteConfiguration(filledConfiguration())
        // start runs the event connection in its own IO scope. Waiting for the Open connection
        // event means the agent posts below are sent while the stream is open.
        client.start(CoroutineScope(Dispatchers.IO))
        within { client.events.first { it == CoreEvent.Connection(ServerSentEvent.Connection.Open) } }
        val hello = (conversationClient.sendMessage("hello") as Result.Success).data
        conversationClient.sendMessage("are you there?")

        // UNDISPATCHED runs the collector until its first suspension straight away. That makes it
        // subscribed to events before agentPosts triggers the typing event, which a later start
        // could miss if events does not replay.
        val typing = async(start = CoroutineStart.UNDISPATCHED) { within { client.events.filterIsInstance<CoreEvent.ConversationEvent.TypingIndicator>().first() } }
        agentPosts("TypingStartedIndicator")
        assertEquals(TypingIndicatorStatus.Started, typing.await().status)
        // Uses the same early subscription, this time waiting for the first message entry.
        val quickReplies = async(start = CoroutineStart.UNDISPATCHED) {
            within { client.events.filterIsInstance<CoreEvent.ConversationEvent.Entry>().first { it.conversationEntry.payload is EntryPayload.MessagePayload } }
        }
        agentPosts("Message", QUICK_REPLIES)
        assertTrue(quickReplies.await().conversationEntry.isQuickReplies())
        // This marks the agent's quick-replies entry as read, which is what the paged check below
        // waits for.
        conversationClient.markAsRead(quickReplies.await().conversationEntry)

        // The server's read receipt names the newest text only; the user's earlier text shows as read too.
        val paged = pagedEntries(conversationClient.conversationEntriesPaged(20)) { entries ->
            entries.any { it.isQuickReplies() && it.status == ConversationEntryStatus.Read } && entries.any { it.entryId == hello.entryId && it.status == ConversationEntryStatus.Read }
        }
        // Entries page newest first: the agent's quick replies lead, and the entry after them is
        // not quick replies.
        assertEquals(listOf(true, false), paged.take(2).map { it.isQuickReplies() })
        // Destroying the factory's client closes its event connection, which the Closed event then
        // confirms.
        InternalCoreClientFactory.destroy(context)
        within { client.events.first { it == CoreEvent.Connection(ServerSentEvent.Connection.Closed) } }
    }

    @Test
    fun theNotificationTokenIsRegisteredWithTheServer() = runBlocking<Unit> {
        val token = "token-${UUID.randomUUID()}"
        // registerDevice must answer Success carrying the same token, and the server must hold
        // exactly that one token.
        assertEquals(Result.Success(token), client.registerDevice(token))
        assertEquals(setOf(token), server.deviceTokens)
    }

    private fun ConversationEntry.isQuickReplies(): Boolean =
        ((payload as? EntryPayload.MessagePayload)?.abstractMessage?.content as? ChoicesFormat.QuickRepliesFormat) != null

    /** The paged entries once [until] holds for them. */
    private suspend fun pagedEntries(flow: Flow<Result<PagingData<ConversationEntry>>>, until: (List<ConversationEntry>) -> Boolean): List<ConversationEntry> {
        // The presenter only has to hold pages for snapshot(), so its UI events are dropped.
        val presenter = object : PagingDataPresenter<ConversationEntry>(Dispatchers.Default) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<ConversationEntry>) = Unit
        }
        val collection = CoroutineScope(Dispatchers.Default).launch {
            // collectLatest drops the previous PagingData whenever the flow emits a newer one, so
            // snapshot() always reads the latest generation.
            flow.filterIsInstance<Result.Success<PagingData<ConversationEntry>>>().collectLatest { presenter.collectFrom(it.data) }
        }
        try {
            return within {
                // Polls every 50 ms until the condition holds, bounded by the 10-second timeout in
                // within.
                while (!until(presenter.snapshot().items)) delay(50)
                presenter.snapshot().items
            }
        } finally {
            // Cancelling in finally stops the collector whether the wait succeeds or times out, so
            // no collection outlives the call.
            collection.cancel()
        }
    }

    private companion object {
        /**
         * The agent's entry payload as posted to the server: a ChoicesMessage whose
         * QuickRepliesFormat holds one title option. It reads back as the content that
         * isQuickReplies looks for.
         */
        val QUICK_REPLIES = mapOf(
            "abstractMessage" to mapOf(
                "messageType" to "ChoicesMessage", "id" to "m1",
                "content" to mapOf(
                    "formatType" to "QuickRepliesFormat", "text" to "Pick one",
                    "optionItems" to listOf(mapOf("type" to "TitleOptionItem", "optionId" to "o1", "titleItem" to mapOf("type" to "DefaultTitleItem", "title" to "Yes"))),
                ),
            ),
        )
    }
}
