/*
 * Drives ConversationEntryRemoteMediator directly, using a RestService object that serves three
 * entries and a real repository on an in-memory database. Each load is checked for which entries
 * it writes and whether it reports the end of pagination. With pages of 2, the refresh stores the
 * two newest entries, the first append adds the oldest, and the next append reports the end.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationEntryRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationRepositoryDao
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.internal.api.rest.RestService
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalPagingApi::class)
@RunWith(RobolectricTestRunner::class)
class ConversationEntryRemoteMediatorTest {
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), CoreDatabase::class.java).build()

    @After
    fun close() = database.close()

    @Test
    fun entriesPageFromTheServerIntoTheDatabaseNewestFirst() = runBlocking {
        val conversationId = UUID.randomUUID()
        val agent = CoreParticipant("agent", isLocal = false)
        val serverEntries = (1..3).map {
            CoreConversationEntry(conversationId, "e$it", agent, "", EntryPayload.UnknownEntryPayload("u$it"), ConversationEntryStatus.Sent, it.toLong(), ConversationEntryType.Unknown)
        }
        val restService = object : RestService {
            override suspend fun retrieveConversationEntries(conversationId: UUID, limit: Int, olderThanTimestamp: Long?): Result<List<ConversationEntry>> =
                Result.Success(serverEntries.filter { it.timestamp < (olderThanTimestamp ?: Long.MAX_VALUE) }.sortedByDescending { it.timestamp }.take(limit))

            // File downloads always fail; none of these entries has a file to download.
            override suspend fun downloadFile(fileId: String, target: File): Result<File> = Result.Error(Exception("no files here"))
        }
        val entryDao = ConversationEntryRepositoryDao.create(database, ConversationRepositoryDao(database, "dev"))
        val repository = ConversationEntryRepository(restService, entryDao, ConversationRepositoryDao(database, "dev"), FileRepository(File("unused")))
        // The page size of 2 here matches the PagingConfig(2) in the state below.
        val mediator = ConversationEntryRemoteMediator(conversationId, 2, repository, restService)
        // Every load comes from a new paging generation that holds no items yet.
        val state = PagingState<Int, DatabaseConversationEntryWithRelated>(emptyList(), null, PagingConfig(2), 0)
        // Loads with the shared empty state and returns whether the mediator reports the end of
        // pagination. The cast fails the test if the load returned an error.
        suspend fun loadAfterStored(loadType: LoadType): Boolean =
            (mediator.load(loadType, state) as RemoteMediator.MediatorResult.Success).endOfPaginationReached

        // Refresh stores the newest two entries, e3 and e2, without reporting the end.
        assertEquals(false, loadAfterStored(LoadType.REFRESH))
        assertEquals(listOf("e3", "e2"), entryDao.readList(conversationId, 10).map { it.entry.entryId })
        // The first append adds e1, the only entry left, and still does not report the end.
        assertEquals(false, loadAfterStored(LoadType.APPEND))
        assertEquals(listOf("e3", "e2", "e1"), entryDao.readList(conversationId, 10).map { it.entry.entryId })
        // The second append finds nothing older than e1 and reports the end.
        assertEquals(true, loadAfterStored(LoadType.APPEND))
    }
}
