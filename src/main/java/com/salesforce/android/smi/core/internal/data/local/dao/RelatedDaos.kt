/*
 * Room DAOs for the participant, payload, message component, form, event and cross-reference
 * tables behind a stored entry. ParticipantDao adds a lookup by subject and WebViewDao adds a URL
 * update. Every other DAO adds nothing to BaseDao, so it only offers replacing saves of one row or
 * many. Because saves replace on a matching key, writing the same entry twice leaves one row per
 * key instead of failing.
 */
package com.salesforce.android.smi.core.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Query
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
import java.net.URL

// The tables an entry's payload and participants are written to, one DAO each.

@Dao internal interface ParticipantDao : BaseDao<DatabaseParticipant> {
    /**
     * Returns only participants that exist: missing subjects are left out, duplicate subjects do
     * not duplicate rows, and no order is promised. An empty list gives an empty result.
     */
    @Query("SELECT * FROM DatabaseParticipant WHERE subject IN (:subjects)")
    suspend fun get(subjects: List<String>): List<DatabaseParticipant>
}

/**
 * Conversation-participant links; saving an existing link replaces it instead of adding a second
 * one.
 */
@Dao internal interface ConversationParticipantCrossRefDao : BaseDao<DatabaseConversationParticipantCrossRef>

/**
 * Entry-participant links, replaced on a matching key like every table here.
 */
@Dao internal interface ConversationEntryParticipantCrossRefDao : BaseDao<DatabaseConversationEntryParticipantCrossRef>

/**
 * Message payload rows; re-saving an entry's message overwrites the row with the same key.
 */
@Dao internal interface MessageDao : BaseDao<DatabaseMessage>

@Dao internal interface CarouselDao : BaseDao<DatabaseCarousel>

@Dao internal interface AttachmentDao : BaseDao<DatabaseAttachment>

@Dao internal interface ItemWithInteractionsDao : BaseDao<DatabaseItemWithInteractions>

/**
 * Cross-reference rows for items with interactions.
 */
@Dao internal interface ItemWithInteractionsCrossRefDao : BaseDao<DatabaseItemWithInteractionsCrossRef>

@Dao internal interface OptionItemDao : BaseDao<DatabaseOptionItem>

/**
 * Cross-reference rows for option items, kept apart from the form option links below.
 */
@Dao internal interface OptionItemCrossRefDao : BaseDao<DatabaseOptionItemCrossRef>

@Dao internal interface RichLinkDao : BaseDao<DatabaseRichLink>

@Dao
internal interface WebViewDao : BaseDao<DatabaseWebView> {
    /**
     * The URL is bound as text through CoreDatabaseConverters.fromUrl. Only the url column
     * changes, and the call returns 0 when no web view row has this entryId.
     */
    @Query("UPDATE DatabaseWebView SET url = :url WHERE entryId = :entryId")
    suspend fun updateUrl(entryId: String, url: URL): Int
}

/**
 * The form inputs container, its sections and each input kind below are saved separately, each
 * through its own DAO.
 */
@Dao internal interface FormInputsDao : BaseDao<DatabaseFormInputs>

@Dao internal interface SingleInputSectionDao : BaseDao<DatabaseSingleInputSection>

/**
 * Each DatabaseInput subtype is its own entity, so select, date picker and text inputs each need
 * their own DAO.
 */
@Dao internal interface SelectInputDao : BaseDao<DatabaseInput.DatabaseSelectInput>

@Dao internal interface DatePickerInputDao : BaseDao<DatabaseInput.DatabaseDatePickerInput>

@Dao internal interface TextInputDao : BaseDao<DatabaseInput.DatabaseTextInput>

@Dao internal interface FormOptionItemCrossRefDao : BaseDao<DatabaseFormOptionItemCrossRef>

/**
 * Form response rows; the values and option selections below are saved through their own DAOs.
 */
@Dao internal interface FormResponseDao : BaseDao<DatabaseFormResponse>

@Dao internal interface FormInputValueDao : BaseDao<DatabaseFormInputValue>

@Dao internal interface FormOptionItemSelectionCrossRefDao : BaseDao<DatabaseFormOptionItemSelectionCrossRef>

/**
 * Routing results and routing work results are separate tables with separate DAOs.
 */
@Dao internal interface RoutingDao : BaseDao<DatabaseRoutingResult>

@Dao internal interface RoutingWorkDao : BaseDao<DatabaseRoutingWorkResult>

/**
 * Unknown entry rows, saved like the rest.
 */
@Dao internal interface UnknownEntryDao : BaseDao<DatabaseUnknownEntry>

@Dao internal interface EntriesDao : BaseDao<DatabaseEntries>

/**
 * Participant links for entries rows, kept apart from the entry-participant table above.
 */
@Dao internal interface EntriesCrossRefDao : BaseDao<DatabaseEntriesParticipantCrossRef>

/**
 * Participant menu rows, saved with replace on key.
 */
@Dao internal interface ClientMenuDao : BaseDao<DatabaseParticipantMenu>
