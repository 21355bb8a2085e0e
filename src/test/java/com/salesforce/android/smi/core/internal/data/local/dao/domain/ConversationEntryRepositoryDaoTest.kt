/*
 * Round-trips one conversation entry of each payload kind through ConversationEntryRepositoryDao
 * on an in-memory Room CoreDatabase. Entries are saved one at a time, then read back both by entry
 * id and through a paging source, and each read must equal what was saved. Any field that the
 * DAO's storage or mappers lose therefore shows up as an inequality. The payloads cover text,
 * choice, form and form-response messages, attachments, rich links, web views, routing results,
 * participant changes and an unknown payload.
 */
package com.salesforce.android.smi.core.internal.data.local.dao.domain

import androidx.paging.PagingSource
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.mapper.mapToCoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.RoutingType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.ParticipantChangedOperation
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.entries.ParticipantChangedEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection.SingleInputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.linkItem.LinkItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.EstimatedWaitTime
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingFailureType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingWorkType
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.participant.ParticipantClientMenu
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationEntryRepositoryDaoTest {
    /**
     * An in-memory database built per test instance keeps these rows away from the CoreDatabase
     * singleton and is discarded on close.
     */
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), CoreDatabase::class.java).build()
    /**
     * Both DAOs are built over the same database, so the entry DAO and the
     * ConversationRepositoryDao it is given work on the same tables.
     */
    private val dao = ConversationEntryRepositoryDao.create(database, ConversationRepositoryDao(database, "dev"))

    @After
    fun close() = database.close()

    @Test
    fun anEntryOfEachStoredKindReadsBackEqual() = runBlocking {
        val conversationId = UUID.randomUUID()
        // One participant is both the sender of every entry and the participant added in the
        // participant-changed payload, so it must read back equal in both places.
        val agent = CoreParticipant("agent", isLocal = false, role = "Agent", displayName = "Ann")
        val label = TitleItem.DefaultTitleItem("Label")
        // Each option's title equals its id, which keeps options o1 to o4 distinct when the
        // read-back values are compared.
        fun option(id: String) = OptionItem.TypedOptionItem.TitleOptionItem(optionId = id, titleItem = TitleItem.DefaultTitleItem(id))
        // The same image asset, id f1, appears in the carousel, the attachments and the rich link,
        // and the carousel card's title image refers to it by that id.
        val image = FileAsset.ImageAsset("f1", "a.png", "image/png")
        // The form holds one section for each input type, and only the last section sets
        // submitForm, so that flag must also survive storage.
        val payloads = listOf(
            Message.StaticContentMessage("m1", content = StaticContentFormat.TextFormat("Hello")),
            Message.ChoicesMessage("m2", ChoicesFormat.QuickRepliesFormat("Pick", listOf(option("o1")))),
            Message.ChoicesMessage(
                "m3",
                ChoicesFormat.CarouselFormat(
                    listOf(image),
                    listOf(TitleItem.TitleItemWithInteractions(TitleItem.TitleImageItem("Card", "Sub", "f1"), listOf(option("o2")))),
                ),
            ),
            Message.FormMessage(
                "m4",
                FormFormat.InputsFormat(
                    label,
                    sections = listOf(
                        SingleInputSection(Input.TextInput("i1", label, maximumCharacterCount = 10)),
                        SingleInputSection(Input.SelectInput("i2", label, optionItems = listOf(option("o3")))),
                        SingleInputSection(Input.DatePickerInput("i3", label, dateOrTimeFormat = "yyyy-MM-dd")),
                        SingleInputSection(Input.OptionPickerInput("i4", label, optionItems = listOf(option("o4"))), submitForm = true),
                    ),
                ),
            ),
            Message.FormResponseMessage(
                "m5",
                content = FormResponseFormat.InputsFormResponseFormat(
                    listOf(InputValue.TextInputValue("7.5 m"), InputValue.SelectedOptionsInputValue(listOf(option("o3"))), InputValue.DatePickerInputValue("2030-01-15")),
                ),
            ),
            Message.StaticContentMessage("m6", content = StaticContentFormat.AttachmentsFormat("Files", listOf(image, FileAsset.PdfAsset("f2")))),
            Message.StaticContentMessage("m7", content = StaticContentFormat.RichLinkFormat(LinkItem(label, "https://example.com"), image)),
            Message.StaticContentMessage("m8", content = StaticContentFormat.WebViewFormat("https://example.com/{{id}}", label, mapOf("id" to "7"))),
        ).map { EntryPayload.MessagePayload(it) } + listOf(
            EntryPayload.RoutingResultPayload("r1", "rec1", RoutingFailureType.None, RoutingType.Initial, "", EstimatedWaitTime(30)),
            EntryPayload.RoutingWorkResultPayload("w1", RoutingWorkType.Accepted),
            EntryPayload.ParticipantChangedPayload(
                "p1",
                listOf(
                    ParticipantChangedEntry(
                        ParticipantChangedOperation.Add,
                        agent,
                        "Ann",
                        ParticipantClientMenu(listOf(OptionItem.TypedOptionItem.ParticipantClientMenuOptionItem("x1", "transfer", "Transfer"))),
                    ),
                ),
            ),
            EntryPayload.UnknownEntryPayload("u1"),
        )
        // Entry ids and timestamps follow list order. The 12 payloads become e0 to e11 with
        // timestamps 1000 to 1011, so the unknown payload is the newest. Each entry's type is
        // taken from its payload.
        val entries = payloads.mapIndexed { index, payload ->
            CoreConversationEntry(conversationId, "e$index", agent, "Ann", payload, ConversationEntryStatus.Sent, 1_000L + index, payload.entryType)
        }

        entries.forEach { dao.save(it) }

        // Reading by entry id must return an equal CoreConversationEntry, so the equality covers
        // every nested field of each payload.
        entries.forEach { assertEquals(it, dao.read(it.entryId)) }
        // A refresh load with no key and a load size of 20 returns all 12 entries in one page,
        // since there are fewer than 20.
        val page = dao.readPagedList(conversationId).load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        // The page comes back newest first, which is the reverse of insertion order because
        // timestamps rise with the index. Each row is mapped back to the domain type before
        // comparing.
        assertEquals(entries.reversed(), page.data.map { it.mapToCoreConversationEntry() })
    }
}
