/*
 * Declares the Room database that holds conversations, their participants and entries, and each
 * kind of entry payload, message component and form part in its own table, with cross-reference
 * tables linking them. Room generates the code behind the abstract class and every DAO accessor,
 * and each DAO can only reach the entity tables listed in the annotation. Columns whose types
 * SQLite cannot hold directly go through CoreDatabaseConverters. The companion's SingletonHolder
 * keeps one instance built from the application context, so all callers share one database file.
 */
package com.salesforce.android.smi.core.internal.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.salesforce.android.smi.common.internal.util.SingletonHolder
import com.salesforce.android.smi.core.internal.data.local.dao.AttachmentDao
import com.salesforce.android.smi.core.internal.data.local.dao.CarouselDao
import com.salesforce.android.smi.core.internal.data.local.dao.ClientMenuDao
import com.salesforce.android.smi.core.internal.data.local.dao.ConversationDao
import com.salesforce.android.smi.core.internal.data.local.dao.ConversationEntryDao
import com.salesforce.android.smi.core.internal.data.local.dao.ConversationEntryParticipantCrossRefDao
import com.salesforce.android.smi.core.internal.data.local.dao.ConversationParticipantCrossRefDao
import com.salesforce.android.smi.core.internal.data.local.dao.DatePickerInputDao
import com.salesforce.android.smi.core.internal.data.local.dao.EntriesCrossRefDao
import com.salesforce.android.smi.core.internal.data.local.dao.EntriesDao
import com.salesforce.android.smi.core.internal.data.local.dao.FormInputValueDao
import com.salesforce.android.smi.core.internal.data.local.dao.FormInputsDao
import com.salesforce.android.smi.core.internal.data.local.dao.FormOptionItemCrossRefDao
import com.salesforce.android.smi.core.internal.data.local.dao.FormOptionItemSelectionCrossRefDao
import com.salesforce.android.smi.core.internal.data.local.dao.FormResponseDao
import com.salesforce.android.smi.core.internal.data.local.dao.ItemWithInteractionsCrossRefDao
import com.salesforce.android.smi.core.internal.data.local.dao.ItemWithInteractionsDao
import com.salesforce.android.smi.core.internal.data.local.dao.MessageDao
import com.salesforce.android.smi.core.internal.data.local.dao.NotificationTokenDao
import com.salesforce.android.smi.core.internal.data.local.dao.OptionItemCrossRefDao
import com.salesforce.android.smi.core.internal.data.local.dao.OptionItemDao
import com.salesforce.android.smi.core.internal.data.local.dao.ParticipantDao
import com.salesforce.android.smi.core.internal.data.local.dao.RichLinkDao
import com.salesforce.android.smi.core.internal.data.local.dao.RoutingDao
import com.salesforce.android.smi.core.internal.data.local.dao.RoutingWorkDao
import com.salesforce.android.smi.core.internal.data.local.dao.SelectInputDao
import com.salesforce.android.smi.core.internal.data.local.dao.SingleInputSectionDao
import com.salesforce.android.smi.core.internal.data.local.dao.TextInputDao
import com.salesforce.android.smi.core.internal.data.local.dao.UnknownEntryDao
import com.salesforce.android.smi.core.internal.data.local.dao.WebViewDao
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversation
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntry
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseNotificationToken
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseParticipant
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseConversationEntryParticipantCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseConversationParticipantCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseEntriesParticipantCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseFormOptionItemCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseFormOptionItemSelectionCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseItemWithInteractionsCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.crossReference.DatabaseOptionItemCrossRef
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseEntries
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseParticipantMenu
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseRoutingResult
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseRoutingWorkResult
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.event.DatabaseUnknownEntry
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.DatabaseMessage
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseAttachment
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseCarousel
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseItemWithInteractions
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseOptionItem
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseRichLink
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseWebView
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseFormInputValue
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseFormInputs
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseFormResponse
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseSingleInputSection
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.input.DatabaseInput

/**
 * Every entity class here becomes a table, and Room checks DAO queries against these tables when
 * it compiles them, so a new entity must be listed before its DAO will build. The version is 1,
 * exportSchema is false and the builder adds no migrations. Changing any entity's columns
 * therefore needs a raised version and a migration, or Room will not open a file written with the
 * old schema.
 */
@Database(
    entities = [
        DatabaseConversation::class, DatabaseParticipant::class, DatabaseConversationParticipantCrossRef::class,
        DatabaseConversationEntry::class, DatabaseConversationEntryParticipantCrossRef::class, DatabaseMessage::class,
        DatabaseCarousel::class, DatabaseAttachment::class, DatabaseItemWithInteractions::class,
        DatabaseItemWithInteractionsCrossRef::class, DatabaseOptionItem::class, DatabaseOptionItemCrossRef::class,
        DatabaseRichLink::class, DatabaseWebView::class, DatabaseFormInputs::class, DatabaseSingleInputSection::class,
        DatabaseInput.DatabaseSelectInput::class, DatabaseInput.DatabaseDatePickerInput::class, DatabaseInput.DatabaseTextInput::class,
        DatabaseFormOptionItemCrossRef::class, DatabaseFormResponse::class, DatabaseFormInputValue::class,
        DatabaseFormOptionItemSelectionCrossRef::class, DatabaseRoutingResult::class, DatabaseRoutingWorkResult::class,
        DatabaseUnknownEntry::class, DatabaseEntries::class, DatabaseEntriesParticipantCrossRef::class,
        DatabaseParticipantMenu::class, DatabaseNotificationToken::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Set on the database, these converters apply to every entity and DAO in it, including query
 * parameters such as the UUID ids and the URL in WebViewDao.updateUrl.
 */
@TypeConverters(CoreDatabaseConverters::class)
internal abstract class CoreDatabase : RoomDatabase() {
    /**
     * Conversation rows: saved only if absent, then changed one field at a time, with an activity
     * time and watermarks that only move forward.
     */
    abstract fun conversationDao(): ConversationDao
    /**
     * Participants, saved with replace and looked up by subject.
     */
    abstract fun participantDao(): ParticipantDao
    /**
     * Links conversations to their participants.
     */
    abstract fun conversationParticipantCrossRefDao(): ConversationParticipantCrossRefDao
    /**
     * Entries of a conversation, read newest first, with status and error updated by entry id.
     */
    abstract fun conversationEntryDao(): ConversationEntryDao
    /**
     * Links entries to the participants on them.
     */
    abstract fun conversationEntryParticipantCrossRefDao(): ConversationEntryParticipantCrossRefDao
    /**
     * Message payload rows; re-saving a row with the same key overwrites it.
     */
    abstract fun messageDao(): MessageDao
    abstract fun carouselDao(): CarouselDao
    abstract fun attachmentDao(): AttachmentDao
    /**
     * Items with interactions; their cross-reference table comes next.
     */
    abstract fun itemWithInteractionsDao(): ItemWithInteractionsDao
    abstract fun itemWithInteractionsCrossRefDao(): ItemWithInteractionsCrossRefDao
    abstract fun optionItemDao(): OptionItemDao
    abstract fun optionItemCrossRefDao(): OptionItemCrossRefDao
    abstract fun richLinkDao(): RichLinkDao
    abstract fun webViewDao(): WebViewDao
    /**
     * Forms are split into the inputs container, its sections and the three input kinds, each with
     * its own table and DAO.
     */
    abstract fun formInputsDao(): FormInputsDao
    abstract fun singleInputSectionDao(): SingleInputSectionDao
    abstract fun selectInputDao(): SelectInputDao
    abstract fun datePickerInputDao(): DatePickerInputDao
    abstract fun textInputDao(): TextInputDao
    abstract fun formOptionItemCrossRefDao(): FormOptionItemCrossRefDao
    /**
     * A form response and its input values; selections are linked through the selection
     * cross-reference DAO.
     */
    abstract fun formResponseDao(): FormResponseDao
    abstract fun formInputValueDao(): FormInputValueDao
    abstract fun formOptionItemSelectionCrossRefDao(): FormOptionItemSelectionCrossRefDao
    /**
     * Routing results and routing work results live in separate tables.
     */
    abstract fun routingDao(): RoutingDao
    abstract fun routingWorkDao(): RoutingWorkDao
    abstract fun unknownEntryDao(): UnknownEntryDao
    /**
     * Entries rows, with their participant links in the next DAO.
     */
    abstract fun entriesDao(): EntriesDao
    abstract fun entriesCrossRefDao(): EntriesCrossRefDao
    abstract fun clientMenuDao(): ClientMenuDao
    /**
     * The notification token table, holding at most one row with its registration status and
     * capabilities version.
     */
    abstract fun notificationTokenDao(): NotificationTokenDao

    /** The app's one database file. */
    companion object : SingletonHolder<CoreDatabase, Context>({
        /**
         * Built from the application context so the shared instance does not hold a shorter-lived
         * context. The builder sets no options, so Room's defaults apply: queries on the main
         * thread are rejected, which the suspend, Flow and PagingSource DAO methods avoid, and the
         * file opens only on first use.
         */
        Room.databaseBuilder(it.applicationContext, CoreDatabase::class.java, "smi_core.db").build()
    })
}
