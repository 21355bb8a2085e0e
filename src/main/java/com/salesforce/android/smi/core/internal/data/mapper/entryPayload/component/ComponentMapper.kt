/*
 * Turns message components into Room rows: forms with their sections, inputs, responses and
 * values, option items, attachments, rich links and web views. Each function takes the id of the
 * row it hangs off, either an entry id or a generated row id, and copies only flat fields. Nested
 * assets and titles are reduced to their ids or title strings. Option items from every source go
 * through the string-keyed mapChoicesToDatabaseOptionItemsList, so a numeric parent id becomes its
 * decimal string.
 */
package com.salesforce.android.smi.core.internal.data.mapper.entryPayload.component

import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseAttachment
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseOptionItem
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseRichLink
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.DatabaseWebView
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseFormInputValue
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseFormInputs
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseFormResponse
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.DatabaseSingleInputSection
import com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component.form.input.DatabaseInput
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.result.FormResult
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.linkItem.LinkItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat

/**
 * The message's title becomes the row's message, and a missing form title is stored as null.
 */
internal fun FormFormat.InputsFormat.asEntity(entryId: String): DatabaseFormInputs =
    DatabaseFormInputs(entryId, message.title, formTitle?.title)

/**
 * id is left at 0 so Room generates it on insert; that generated id is what Input.asEntity and
 * List<OptionItem>.asEntity take as their parent.
 */
internal fun InputSection.asEntity(entryId: String): DatabaseSingleInputSection = when (this) {
    is InputSection.SingleInputSection -> DatabaseSingleInputSection(entryId, nextSectionInputId, submitForm)
}

internal fun FormResponseFormat.InputsFormResponseFormat.asEntity(entryId: String): DatabaseFormResponse =
    DatabaseFormResponse(entryId, null)

/**
 * Only an error result keeps its message. Any other result is stored with null, the same as an
 * inputs response.
 */
internal fun FormResponseFormat.ResultFormResponseFormat.asEntity(entryId: String): DatabaseFormResponse =
    DatabaseFormResponse(entryId, (result as? FormResult.FormErrorResult)?.message)

/**
 * Holds nothing but the entry id; its generated row id is the parent for the selected options.
 */
internal fun InputValue.asEntity(entryId: String): DatabaseFormInputValue = DatabaseFormInputValue(entryId)

/** Option pickers have no typed row: their options are all they store. */
internal fun Input.asEntity(sectionId: Long): DatabaseInput? = when (this) {
    is Input.SelectInput -> DatabaseInput.DatabaseSelectInput(sectionId, id, multipleSelection)
    is Input.DatePickerInput -> DatabaseInput.DatabaseDatePickerInput(sectionId, id, dateOrTimeFormat)
    is Input.TextInput -> DatabaseInput.DatabaseTextInput(sectionId, id, maximumCharacterCount)
    is Input.OptionPickerInput -> null
}

/**
 * Example: a section with row id 42 gives items whose parentId is "42", with no format type.
 */
internal fun List<OptionItem>.asEntity(parentId: Long): List<DatabaseOptionItem> =
    mapChoicesToDatabaseOptionItemsList(parentId.toString(), this, null)

/**
 * Same as the list form, but with a format type for options that carry one.
 */
internal fun mapChoicesToDatabaseOptionItemsList(
    parentId: Long,
    items: List<OptionItem>,
    formatType: ChoicesFormat.ChoicesFormatType,
): List<DatabaseOptionItem> = mapChoicesToDatabaseOptionItemsList(parentId.toString(), items, formatType)

internal fun mapChoicesToDatabaseOptionItemsList(
    parentId: String,
    items: List<OptionItem>,
    formatType: ChoicesFormat.ChoicesFormatType?,
): List<DatabaseOptionItem> = items.map {
    // Title items key on optionId and client menu items on id, and both end up as the row's
    // optionId.
    when (it) {
        is OptionItem.TypedOptionItem.TitleOptionItem -> DatabaseOptionItem(parentId, it.optionId, it.title, formatType)
        is OptionItem.TypedOptionItem.ParticipantClientMenuOptionItem -> DatabaseOptionItem(parentId, it.id, it.title, formatType)
    }
}

/**
 * Widens an image list so it uses the general attachment mapping.
 */
internal fun List<FileAsset.ImageAsset>.mapToDatabaseAttachmentList(entryId: String): List<DatabaseAttachment> =
    mapToDatabaseAttachmentList(entryId, this)

/**
 * Stores the id, name and MIME type of each asset, in list order; the file itself is not stored.
 */
internal fun mapToDatabaseAttachmentList(entryId: String, attachments: List<FileAsset>): List<DatabaseAttachment> =
    attachments.map { DatabaseAttachment(entryId, it.id, it.name, it.mimeType) }

/**
 * Keeps only the image's id and the link's URL and title text.
 */
internal fun mapToDatabaseRichLink(entryId: String, image: FileAsset.ImageAsset, linkItem: LinkItem): DatabaseRichLink =
    DatabaseRichLink(entryId, linkItem.url, linkItem.titleItem.title, image.id)

/**
 * The title item is flattened to its title string.
 */
internal fun mapToDatabaseWebView(entryId: String, url: String, title: TitleItem, parameters: Map<String, String>): DatabaseWebView =
    DatabaseWebView(entryId, url, title.title, parameters)
