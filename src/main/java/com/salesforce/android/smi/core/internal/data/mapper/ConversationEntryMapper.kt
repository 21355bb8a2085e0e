/*
 * Converts conversation entries between the stored row and the domain model, and puts local files
 * into an entry's attachments. Stored rows keep an error as plain message, code and
 * file-size-limit columns, which mapToCoreConversationEntry turns back into an error through
 * networkError. withFiles rebuilds a message payload only for attachment, rich-link and carousel
 * content. It copies each asset with the file that the given lookup returns.
 */
package com.salesforce.android.smi.core.internal.data.mapper

import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntry
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationEntryWithRelated
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.internal.api.rest.networkError
import java.io.File

/**
 * Any stored error column rebuilds an error: a code with a null message still gives one, and only
 * when both are null is there no error.
 */
internal fun DatabaseConversationEntryWithRelated.mapToCoreConversationEntry(): ConversationEntry = with(entry) {
    CoreConversationEntry(
        conversationId,
        entryId,
        sender,
        senderDisplayName,
        payload,
        status,
        timestamp,
        entryType,
        if (errorMessage == null && errorCode == null) null else networkError(errorCode, errorMessage, errorFileSizeLimit),
    )
}

/**
 * sender must be a CoreParticipant or the cast throws. errorFileSizeLimit is kept only for a
 * FileSizeLimitError, and it is null for any other error or for no error.
 */
internal fun ConversationEntry.mapToDatabaseConversationEntry(isDirty: Boolean): DatabaseConversationEntry =
    DatabaseConversationEntry(
        entryId,
        conversationId,
        sender as CoreParticipant,
        senderDisplayName,
        entryType,
        status,
        timestamp,
        payload,
        error?.message,
        error?.code,
        isDirty,
        (error as? NetworkError.FileSizeLimitError)?.fileSizeLimit,
    )

/**
 * The entry with the local copy that [localFile] gives for each of its attachments (message
 * attachments, a rich link's image, carousel images); entries without attachments stay as they are.
 */
internal fun ConversationEntry.withFiles(localFile: (FileAsset) -> File?): ConversationEntry {
    val messagePayload = payload as? EntryPayload.MessagePayload ?: return this
    @Suppress("UNCHECKED_CAST")
    fun <T : FileAsset> T.local(): T {
        // A null from the lookup leaves the asset as it is. Only image and PDF assets take the
        // file, and other kinds come back unchanged.
        val file = localFile(this) ?: return this
        return when (this) {
            is FileAsset.ImageAsset -> copy(file = file)
            is FileAsset.PdfAsset -> copy(file = file)
            else -> this
        } as T
    }
    val message = messagePayload.abstractMessage
    val content = message.content
    // Any other message or content kind returns the whole entry unchanged from the function.
    val withFiles = when {
        message is Message.StaticContentMessage && content is StaticContentFormat.AttachmentsFormat ->
            message.copy(content = content.copy(attachments = content.attachments.map { it.local() }))
        message is Message.StaticContentMessage && content is StaticContentFormat.RichLinkFormat ->
            message.copy(content = content.copy(image = content.image.local()))
        message is Message.ChoicesMessage && content is ChoicesFormat.CarouselFormat ->
            message.copy(content = content.copy(images = content.images.map { it.local() }))
        else -> return this
    }
    (withFiles as? Message.StaticContentMessage)?.isNewMessagingSession = (message as? Message.StaticContentMessage)?.isNewMessagingSession
    return (this as CoreConversationEntry).copy(payload = messagePayload.copy(abstractMessage = withFiles))
}
