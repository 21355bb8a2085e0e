/*
 * Tests ConversationRepository over an in-memory CoreDatabase in two ways. The first checks how
 * saveConversation turns a remote configuration into a stored conversation. The second checks the
 * order in which the paging source factories and getConversations list conversations. In the
 * paging test, each conversation comes into being only by saving one entry for it, and the
 * expected order follows those entries' timestamps.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.PagingSource
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.PreChatForm
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationEntryRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated
import com.salesforce.android.smi.network.data.domain.conversation.CoreConversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.prechat.CorePreChatField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.data.domain.prechat.PreChatLabels
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationRepositoryTest {
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), CoreDatabase::class.java).build()
    private val conversationRepositoryDao = ConversationRepositoryDao(database, "dev")
    private val repository = ConversationRepository(conversationRepositoryDao)

    @After
    fun close() = database.close()

    private fun field(name: String, userInput: String, isHidden: Boolean = false) =
        CorePreChatField(name, PreChatLabels(name), PreChatFieldType.Text, 80, userInput = userInput, isHidden = isHidden)

    /**
     * Reads the first value of the getConversations flow, with a limit of 10; the cast fails the
     * test on an error.
     */
    private suspend fun storedConversations() = (repository.getConversations(10).first() as Result.Success).data

    @Test
    fun aConversationSavedWithPreChatValuesKeepsOnlyTheFilledFields() = runBlocking {
        // Two visible and two hidden fields, with one of each filled and the other left empty.
        val form = PreChatForm(formFields = listOf(field("Email", "a@b.c"), field("Name", "")), hiddenFormFields = listOf(field("Source", "app"), field("Unused", "")))
        val conversationId = UUID.randomUUID()

        repository.saveConversation(RemoteConfiguration(listOf(form), TermsAndConditions(true, true, "Accept")), conversationId)

        val conversation = storedConversations().single() as CoreConversation
        assertEquals(conversationId, conversation.conversationId)
        // Empty inputs are dropped and the hidden field comes first. Source reads back with
        // isHidden true although it was built with false, so saving marks the field taken from
        // hiddenFormFields as hidden.
        assertEquals(listOf(field("Source", "app", isHidden = true), field("Email", "a@b.c")), conversation.preChatFields)
        assertEquals("Accept", conversation.termsAndConditions?.label)
    }

    @Test
    fun conversationsPageInTheOrderEachFactoryPromises() = runBlocking {
        val entryDao = ConversationEntryRepositoryDao.create(database, conversationRepositoryDao)
        val agent = CoreParticipant("agent", isLocal = false)
        // Last activity times in creation order: 2000, 3000 and 1000.
        val lastActivities = listOf(2_000L, 3_000L, 1_000L)
        // Saving one entry under a new id, with that timestamp, is the only step that creates each
        // conversation, as the final assertion on storedConversations shows.
        val conversationIds = lastActivities.map { timestamp ->
            UUID.randomUUID().also {
                val payload = EntryPayload.UnknownEntryPayload("u$timestamp")
                entryDao.save(CoreConversationEntry(it, "e$timestamp", agent, "", payload, ConversationEntryStatus.Sent, timestamp, ConversationEntryType.Unknown))
            }
        }
        // Sorted by timestamp descending: 3000 is index 1, 2000 is index 0 and 1000 is index 2.
        val newestFirst = listOf(conversationIds[1], conversationIds[0], conversationIds[2])
        suspend fun (() -> PagingSource<Int, DatabaseConversationWithRelated>).pagedIds() =
            (invoke().load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page).data.map { it.conversation.conversationId }

        // The boolean picks the order: true pages newest first and false oldest first.
        assertEquals(newestFirst, ConversationPagingSourceFactory(repository, true).pagedIds())
        assertEquals(newestFirst.reversed(), ConversationPagingSourceFactory(repository, false).pagedIds())
        // The default factory pages oldest first, the same as passing false.
        assertEquals(newestFirst.reversed(), DefaultConversationPagingSourceFactory(repository).pagedIds())
        // getConversations, by contrast, lists the conversations newest first.
        assertEquals(newestFirst, storedConversations().map { (it as CoreConversation).conversationId })
    }
}
