/*
 * Stores conversation entries in the Room database and reads them back, splitting each entry
 * across the entry row, participant rows and payload-specific tables such as messages, carousels,
 * option items, forms, routing results and participant changes. The public save methods do all
 * their writes in one transaction. Participants and conversation activity go first through
 * ConversationRepositoryDao, then the entry row and its sender cross-reference, then the
 * saveRelated overloads branch on the payload type. Nested withTransaction calls join the outer
 * transaction, so a caller's transactionBlock commits or rolls back together with the entry.
 * Reads, flows and paging sources, as well as status, error and web view updates, each make a
 * single call to the matching DAO.
 */
package com.salesforce.android.smi.core.internal.data.local.dao.domain

import androidx.paging.PagingSource
import androidx.room.withTransaction
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseConversationEntryParticipantCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseEntriesParticipantCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseFormOptionItemCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseFormOptionItemSelectionCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseItemWithInteractionsCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseOptionItemCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseRoutingResult
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseRoutingWorkResult
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseParticipantMenu
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseUnknownEntry
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseCarousel
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseItemWithInteractions
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.input.DatabaseInput
import com.salesforce.android.smi.core.internal.data.mapper.mapToCoreConversationEntry
import com.salesforce.android.smi.core.internal.data.mapper.mapToDatabaseConversationEntry
import com.salesforce.android.smi.core.internal.data.mapper.mapToDatabaseParticipant
import com.salesforce.android.smi.core.internal.data.mapper.entryPayload.component.asEntity
import com.salesforce.android.smi.core.internal.data.mapper.entryPayload.component.mapChoicesToDatabaseOptionItemsList
import com.salesforce.android.smi.core.internal.data.mapper.entryPayload.component.mapToDatabaseAttachmentList
import com.salesforce.android.smi.core.internal.data.mapper.entryPayload.component.mapToDatabaseRichLink
import com.salesforce.android.smi.core.internal.data.mapper.entryPayload.component.mapToDatabaseWebView
import com.salesforce.android.smi.core.internal.data.mapper.entryPayload.event.mapToDatabaseEntries
import com.salesforce.android.smi.core.internal.data.mapper.entryPayload.message.mapToDatabaseMessage
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload.MessagePayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload.ParticipantChangedPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload.RoutingResultPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload.RoutingWorkResultPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload.UnknownEntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.internal.api.rest.ConversationEntryDomainDao
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * Implements ConversationEntryDomainDao on top of CoreDatabase. The constructor is private, so
 * instances come only from create. Writes at conversation level are handed to
 * conversationRepositoryDao, while rows for entries and payloads go through the database's own
 * DAOs.
 */
internal class ConversationEntryRepositoryDao private constructor(
    private val dbInstance: CoreDatabase,
    private val conversationRepositoryDao: ConversationRepositoryDao,
) : ConversationEntryDomainDao {
    companion object {
        /**
         * Passes both dependencies straight to the constructor without caching, so each call
         * returns a new instance.
         */
        fun create(
            dbInstance: CoreDatabase,
            conversationRepositoryDao: ConversationRepositoryDao,
        ): ConversationEntryRepositoryDao {
            return ConversationEntryRepositoryDao(
                dbInstance,
                conversationRepositoryDao,
            )
        }
    }

    /**
     * Always writes the message row keyed by entryId, then stores the content's own rows. The when
     * takes the first branch that matches, and the carousel branch comes before the general
     * ChoicesFormat branch. A carousel therefore gets its nested item structure and is never
     * flattened into plain option items. TextFormat and any format not listed add nothing beyond
     * the message row.
     */
    private suspend fun saveRelated(
        entryId: String,
        message: MessagePayload,
    ) {
        dbInstance.messageDao().save(mapToDatabaseMessage(entryId, message))
        when (val format = message.abstractMessage.content) {
            is ChoicesFormat.CarouselFormat -> {
                dbInstance.carouselDao().save(DatabaseCarousel(entryId))
                dbInstance.attachmentDao()
                    .save(format.images.mapToDatabaseAttachmentList(entryId))
                format.items.forEach {
                    // Each carousel item gets its own row, and the id returned by save becomes the
                    // parent key for that item's interactions.
                    val parentId = dbInstance.itemWithInteractionsDao()
                        .save(
                            DatabaseItemWithInteractions(
                                entryId,
                                it.titleItem.title,
                                it.titleItem.subTitle,
                                it.titleItem.imageId,
                            ),
                        )
                    // The cross-reference's parentId ties the option items to this carousel item
                    // rather than to the entry. Each interaction becomes a TitleOptionItem that
                    // also carries the enclosing item's titleItem.
                    val crossRef = DatabaseItemWithInteractionsCrossRef(parentId)
                    val labels = it.interactionItems.map { item ->
                        @Suppress("INACCESSIBLE_TYPE")
                        OptionItem.TypedOptionItem.TitleOptionItem(
                            item.optionId,
                            crossRef.parentId,
                            item.titleItem,
                            it.titleItem,
                        )
                    }
                    // The option items are stored as the Carousel type under the item's id. The
                    // cross-reference is saved after them, once per item, so an item with no
                    // interactions still gets its cross-reference row.
                    dbInstance.optionItemDao()
                        .save(
                            mapChoicesToDatabaseOptionItemsList(
                                crossRef.parentId,
                                labels,
                                ChoicesFormat.ChoicesFormatType.Carousel,
                            ),
                        )
                    dbInstance.itemWithInteractionsCrossRefDao().save(crossRef)
                }
            }
            is ChoicesFormat -> dbInstance.optionItemDao().save(
                mapChoicesToDatabaseOptionItemsList(
                    entryId,
                    format.optionItems,
                    format.formatType,
                ),
            )
            is ChoicesResponseFormat.ChoicesResponseSelectionsFormat ->
                dbInstance.optionItemCrossRefDao().save(
                    format.selectedOptions.map {
                        // Writes one link per selected option, pairing this response entry with
                        // the optionId. The option items themselves are not saved again here.
                        DatabaseOptionItemCrossRef(
                            entryId,
                            it.optionId,
                        )
                    },
                )
            is StaticContentFormat.AttachmentsFormat ->
                dbInstance.attachmentDao()
                    .save(mapToDatabaseAttachmentList(entryId, format.attachments))
            is StaticContentFormat.RichLinkFormat -> dbInstance.richLinkDao()
                .save(
                    mapToDatabaseRichLink(
                        entryId,
                        format.image,
                        format.linkItem,
                    ),
                )
            is StaticContentFormat.WebViewFormat -> dbInstance.webViewDao()
                .save(
                    mapToDatabaseWebView(
                        entryId,
                        format.url,
                        format.title,
                        format.parameters,
                    ),
                )
            is FormFormat.InputsFormat -> {
                // Writes the form row first and then one row per section. The id returned for a
                // section's row becomes the key for that section's input. Only a
                // SingleInputSection carries an input, so other kinds of section get just their
                // section row.
                dbInstance.formInputsDao().save(format.asEntity(entryId))
                for (section in format.sections) {
                    val parentId =
                        dbInstance.singleInputSectionDao().save(section.asEntity(entryId))
                    if (section is InputSection.SingleInputSection) {
                        // Calls the overload that takes a section id and an Input, which stores
                        // the typed input and its option items under parentId.
                        saveRelated(parentId, section.input)
                    }
                }
            }
            is FormResponseFormat.InputsFormResponseFormat -> {
                // Writes the response row and then one row per input value. For a
                // SelectedOptionsInputValue, each selected optionId is linked to the id returned
                // for that value's row. Other kinds of value store only their own row.
                dbInstance.formResponseDao().save(format.asEntity(entryId))
                for (inputValue in format.inputValues) {
                    val parentId =
                        dbInstance.formInputValueDao().save(inputValue.asEntity(entryId))
                    if (inputValue is InputValue.SelectedOptionsInputValue) {
                        dbInstance.formOptionItemSelectionCrossRefDao().save(
                            inputValue.selectedOptions.map { option ->
                                DatabaseFormOptionItemSelectionCrossRef(
                                    parentId,
                                    option.optionId,
                                )
                            },
                        )
                    }
                }
            }
            is FormResponseFormat.ResultFormResponseFormat -> dbInstance.withTransaction {
                // When reached through save, this nested transaction joins the outer one and does
                // not commit on its own.
                dbInstance.formResponseDao().save(format.asEntity(entryId))
            }
            is StaticContentFormat.TextFormat -> Unit
            else -> Unit
        }
    }

    // Saves the typed input row of a form section, then its option items when it has any.
    private suspend fun saveRelated(sectionId: Long, input: Input) {
        // asEntity decides which table the input goes to. Only select, date picker and text inputs
        // have a DAO here. Any other entity type is skipped, though its option items below are
        // still saved.
        when (val databaseInput = input.asEntity(sectionId)) {
            is DatabaseInput.DatabaseSelectInput -> dbInstance.selectInputDao()
                .save(databaseInput)
            is DatabaseInput.DatabaseDatePickerInput -> dbInstance.datePickerInputDao()
                .save(databaseInput)
            is DatabaseInput.DatabaseTextInput -> dbInstance.textInputDao()
                .save(databaseInput)
            else -> Unit
        }

        // Only option picker and select inputs carry option items. A null value means the method
        // stops after the typed input row.
        val options = when (input) {
            is Input.OptionPickerInput -> input.optionItems
            is Input.SelectInput -> input.optionItems
            else -> null
        }

        options?.also {
            // The option items are keyed by the section id through the cross-reference's parentId,
            // and the cross-reference row is saved after them.
            val crossRef = DatabaseFormOptionItemCrossRef(sectionId)
            dbInstance.optionItemDao().save(options.asEntity(crossRef.parentId))
            dbInstance.formOptionItemCrossRefDao().save(crossRef)
        }
    }

    private suspend fun saveRelated(
        entryId: String,
        routing: RoutingResultPayload,
    ) {
        // Keeps the routing result's own id and its fields, and links the row back to the
        // conversation entry through entryId as the last argument.
        dbInstance.routingDao().save(
            DatabaseRoutingResult(
                routing.id,
                routing.recordId,
                routing.failureType,
                routing.routingType,
                routing.failureReason,
                routing.estimatedWaitTime,
                entryId,
            ),
        )
    }

    private suspend fun saveRelated(
        entryId: String,
        routingWork: RoutingWorkResultPayload,
    ) {
        // Stores the work result's id and workType, linked back to the conversation entry.
        dbInstance.routingWorkDao().save(
            DatabaseRoutingWorkResult(routingWork.id, routingWork.workType, entryId),
        )
    }

    private suspend fun saveRelated(
        entryId: String,
        unknownEntry: UnknownEntryPayload,
    ) {
        // Only the payload id and the entry link are stored for an unknown entry.
        dbInstance.unknownEntryDao().save(DatabaseUnknownEntry(unknownEntry.id, entryId))
    }

    /**
     * For each change entry in the payload, writes an entries row, the participant and a
     * cross-reference from that row to the participant's subject. The participant's displayName is
     * replaced by the one carried in the change entry. A participant menu stores a client menu row
     * and Buttons option items keyed by the conversation entryId, not by the entries row. Returns
     * the generated entries ids in payload order, or an empty list when the payload has no
     * entries.
     */
    private suspend fun saveRelated(
        entryId: String,
        participantChanged: ParticipantChangedPayload,
    ): List<Long> = dbInstance.withTransaction {
        participantChanged.entries.map {
            val entriesId = dbInstance.entriesDao()
                .save(mapToDatabaseEntries(entryId, it))
            dbInstance.participantDao().save(
                it.participant.mapToDatabaseParticipant()
                    .copy(displayName = it.displayName),
            )
            dbInstance.entriesCrossRefDao().save(
                DatabaseEntriesParticipantCrossRef(
                    entriesId,
                    it.participant.subject,
                ),
            )
            it.menuMetadata?.also { menu ->
                dbInstance.clientMenuDao().save(DatabaseParticipantMenu(entryId))
                dbInstance.optionItemDao().save(
                    mapChoicesToDatabaseOptionItemsList(
                        entryId,
                        menu.optionItems,
                        ChoicesFormat.ChoicesFormatType.Buttons,
                    ),
                )
            }
            entriesId
        }
    }

    // Dispatches to the payload-specific save.
    private suspend fun saveRelated(
        entryId: String,
        entryPayload: EntryPayload,
    ): List<Any> {
        // Wraps each result in a list so that every branch has the same return type. save ignores
        // this value. Payload types not listed store nothing extra.
        return when (entryPayload) {
            is MessagePayload -> listOf(saveRelated(entryId, entryPayload))
            is RoutingResultPayload -> listOf(saveRelated(entryId, entryPayload))
            is RoutingWorkResultPayload -> listOf(saveRelated(entryId, entryPayload))
            is ParticipantChangedPayload -> saveRelated(entryId, entryPayload)
            is UnknownEntryPayload -> listOf(saveRelated(entryId, entryPayload))
            else -> emptyList()
        }
    }

    // The sender plus any participants carried by a participant-changed payload.
    private fun assembleParticipantsList(conversationEntry: ConversationEntry): List<CoreParticipant> {
        // Expects the sender to be a CoreParticipant, and the cast throws for any other
        // implementation. senderDisplayName overrides the sender's own displayName.
        val core = (conversationEntry.sender as CoreParticipant)
            .copy(displayName = conversationEntry.senderDisplayName)
        // Only a participant-changed payload adds participants, each with the displayName from its
        // change entry. For example, a sender plus two changed participants gives a list of three
        // with the sender first. Duplicates are not removed, so a sender who also appears in the
        // change entries is listed twice.
        val others: List<CoreParticipant> = when (conversationEntry.payload) {
            is ParticipantChangedPayload ->
                (conversationEntry.payload as ParticipantChangedPayload).entries.map {
                    it.participant.copy(displayName = it.displayName)
                }
            else -> emptyList()
        }
        return listOf(core).plus(others)
    }

    /**
     * An entry saved through this overload is never marked dirty.
     */
    override suspend fun save(result: ConversationEntry): String = save(result, isDirty = false)

    /**
     * Writes in this order: the conversation and its participants, then the last activity time,
     * then the entry row, then the sender link, then the payload rows. Because all of it runs in
     * one transaction, an exception at any step rolls back every write. The returned id is
     * result.entryId unchanged.
     */
    override suspend fun save(result: ConversationEntry, isDirty: Boolean): String {
        return dbInstance.withTransaction {
            conversationRepositoryDao.saveWithParticipants(result.conversationId, assembleParticipantsList(result))
            // The last activity timestamp is updated only for a CoreConversationEntry. Other
            // ConversationEntry types leave it as it was.
            if (result is CoreConversationEntry) {
                conversationRepositoryDao.updateLastActivityTimestamp(result.conversationId, result)
            }
            dbInstance.conversationEntryDao()
                .save(result.mapToDatabaseConversationEntry(isDirty))
            dbInstance.conversationEntryParticipantCrossRefDao().save(
                DatabaseConversationEntryParticipantCrossRef(
                    result.entryId,
                    result.sender.subject,
                ),
            )

            // The list returned by the payload save is not used.
            saveRelated(result.entryId, result.payload)

            result.entryId
        }
    }

    /**
     * transactionBlock runs after the entry and all its related rows are written and inside the
     * same transaction, so it can see them. If the block throws, the entry save is rolled back too
     * and no id is returned.
     */
    override suspend fun save(
        result: ConversationEntry,
        isDirty: Boolean,
        transactionBlock: suspend () -> Unit,
    ): String {
        return dbInstance.withTransaction {
            // The inner save opens its own withTransaction, which joins this outer one instead of
            // committing on its own.
            val entryId = save(result, isDirty)
            transactionBlock()
            entryId
        }
    }

    override suspend fun read(id: String): ConversationEntry? {
        // Returns null when the entry DAO finds no entry for the id. Otherwise the stored row with
        // its related data is mapped back into a core conversation entry.
        return dbInstance.conversationEntryDao().readConversationEntry(id)?.mapToCoreConversationEntry()
    }

    /**
     * Both conversationId and limit are passed to the entry DAO unchanged, and the rows come back
     * with their related data, without mapping to domain entries.
     */
    suspend fun readList(conversationId: UUID, limit: Int): List<DatabaseConversationEntryWithRelated> {
        return dbInstance.conversationEntryDao().readList(conversationId, limit)
    }

    /**
     * Returns the entry DAO's Flow for the same conversation and limit, with no extra operators or
     * mapping applied here.
     */
    fun readListFlow(conversationId: UUID, limit: Int): Flow<List<DatabaseConversationEntryWithRelated>> {
        return dbInstance.conversationEntryDao().readListFlow(conversationId, limit)
    }

    suspend fun readOldestTimestamp(conversationId: UUID): Long? =
        dbInstance.conversationEntryDao().readOldestTimestamp(conversationId)

    /**
     * Paging treats each PagingSource as single-use, so a new one must be requested from this
     * method after the old one is invalidated.
     */
    fun readPagedList(conversationId: UUID): PagingSource<Int, DatabaseConversationEntryWithRelated> {
        return dbInstance.conversationEntryDao().readPagedList(conversationId)
    }

    /** Emits after each write to the stored entries. */
    fun entriesChangedFlow(): Flow<Set<String>> =
        dbInstance.invalidationTracker.createFlow("DatabaseConversationEntry", emitInitialState = false)

    /**
     * Sets the error message and code on a single entry and returns the Int from the entry DAO.
     * The write runs outside any transaction.
     */
    override suspend fun updateError(id: String, message: String?, code: Int?): Int =
        dbInstance.conversationEntryDao().updateError(id, message, code)

    override suspend fun updateStatus(id: String, status: ConversationEntryStatus): Int =
        dbInstance.conversationEntryDao().updateStatus(id, status)

    /**
     * The status change and transactionBlock commit together, and the block runs after the update,
     * so it sees the new status. If the block throws, the status change is rolled back and the
     * exception reaches the caller.
     */
    override suspend fun updateStatus(
        id: String,
        status: ConversationEntryStatus,
        transactionBlock: suspend () -> Unit,
    ): Int {
        // The count is kept in a local variable because the value of withTransaction is not used.
        // The variable is only read after the transaction has finished.
        var updateCount = 0
        dbInstance.withTransaction {
            updateCount = dbInstance.conversationEntryDao().updateStatus(id, status)
            transactionBlock()
        }
        return updateCount
    }

    /**
     * Replaces the stored URL of the web view that belongs to entryId. The write is not wrapped in
     * a transaction.
     */
    suspend fun updateWebViewURL(entryId: String, formattedUrl: URL) {
        dbInstance.webViewDao().updateUrl(entryId, formattedUrl)
    }
}
