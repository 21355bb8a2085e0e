/*
 * Serves one conversation id over the shared repositories and REST client. Every user send builds
 * a message under a fresh random id, stores it locally as Sending and dirty, then hands it to
 * deliver. deliver either uploads the first attachment's file or posts the payload. It then saves
 * the server's entry on success, or on failure rebuilds the local entry with an error status and
 * the network error. Retries clear the stored error and reset the status to Sending before going
 * through deliver again. Submitting pre-chat values creates the conversation on the server before
 * saving it locally.
 */
package com.salesforce.android.smi.core.internal

import androidx.paging.PagingData
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.ConversationClient
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.core.internal.data.repository.ConversationEntryRepository
import com.salesforce.android.smi.core.internal.data.repository.ConversationRepository
import com.salesforce.android.smi.core.internal.data.repository.getPagedConversationEntriesFlow
import com.salesforce.android.smi.core.internal.data.repository.saveConversation
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.conversation.CoreConversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputValue
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.internal.api.rest.NetworkErrorException
import com.salesforce.android.smi.network.internal.api.rest.RestClient
import java.io.File
import java.net.URLConnection
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * One conversation over the [RestClient]: each entry the user sends is stored as Sending, then
 * takes the server's answer (Sent, or Delivered when the server has acknowledged it), or Error /
 * PreconditionFailedError with the [NetworkError] the server answered.
 */
internal class InternalConversationClient(
    override val conversationId: UUID,
    private val restClient: RestClient,
    private val conversationRepository: ConversationRepository,
    private val conversationEntryRepository: ConversationEntryRepository,
) : ConversationClient {
    /**
     * Held once; sends, retries and delivery outcomes all write through it.
     */
    private val entryDao = conversationEntryRepository.conversationEntryRepositoryDao

    /**
     * Watches all stored conversations with no limit and picks the one with this id. While it is
     * absent, or the list is failed or still loading, each emission is an Error.
     */
    override val conversation: Flow<Result<Conversation>> = conversationRepository.getConversations(Int.MAX_VALUE).map { result ->
        (result as? Result.Success)?.data?.firstOrNull { (it as? CoreConversation)?.conversationId == conversationId }
            ?.let { Result.Success(it) } ?: Result.Error(NoSuchElementException("No conversation $conversationId"))
    }

    /**
     * Paging is left to the repository's entry flow for this conversation id.
     */
    override fun conversationEntriesPaged(pageSize: Int): Flow<Result<PagingData<ConversationEntry>>> =
        conversationEntryRepository.getPagedConversationEntriesFlow(conversationId, pageSize)

    /** Answers the stored conversation; with [createConversationOnSubmit] false the values are only stored on this device. */
    override suspend fun submitRemoteConfiguration(remoteConfiguration: RemoteConfiguration, createConversationOnSubmit: Boolean): Result<Conversation> {
        // Only the first form is used. Its hidden and visible fields are combined by the
        // repository, fields with empty input are dropped, and the rest map name to input.
        // Example: First name = "x" and Phone = "" give one value. With no forms the map is empty.
        val values = remoteConfiguration.forms.firstOrNull()
            ?.let { conversationRepository.getCombinedPreChatFields(it.hiddenFormFields, it.formFields) }.orEmpty()
            .filter { it.userInput.isNotEmpty() }.associate { it.name to it.userInput }
        if (createConversationOnSubmit) {
            // Terms count as accepted only when their input is exactly "true"; having no terms
            // gives false.
            val created = restClient.createConversation(conversationId, values, remoteConfiguration.termsAndConditions?.userInput == "true")
            // A failed creation returns before anything is saved, so no local conversation appears
            // for it.
            if (created is Result.Error) return created
        }
        conversationRepository.saveConversation(remoteConfiguration, conversationId)
        // Answers with the first emission of the conversation flow, which is what the store holds
        // right after saving.
        return conversation.first()
    }

    override suspend fun sendMessage(message: String): Result<ConversationEntry> =
        send { entryId -> Message.StaticContentMessage(entryId, content = StaticContentFormat.TextFormat(message)) }

    /** A menu option goes as the choice of an option with its id and title. */
    override suspend fun sendReply(reply: OptionItem): Result<ConversationEntry> {
        // Both option kinds go out as a title option; a client menu item keeps its id, and its
        // title becomes a default title item.
        val option = when (reply) {
            is OptionItem.TypedOptionItem.TitleOptionItem -> reply
            is OptionItem.TypedOptionItem.ParticipantClientMenuOptionItem ->
                OptionItem.TypedOptionItem.TitleOptionItem(reply.id, titleItem = TitleItem.DefaultTitleItem(reply.title))
        }
        return send { entryId -> Message.ChoicesResponseMessage(entryId, ChoicesResponseFormat.ChoicesResponseSelectionsFormat(listOf(option))) }
    }

    /** The answered form goes along whole, with one input value for each answered input, in section order. */
    override suspend fun sendForm(form: Message.FormMessage): Result<ConversationEntry> {
        // The form must use the inputs format with single-input sections only; any other shape
        // makes the cast throw.
        val sections = (form.content as FormFormat.InputsFormat).sections.map { (it as InputSection.SingleInputSection).input }
        // Unanswered inputs give no value: blank text, a null date or option, and an empty
        // selection are skipped, so the list can be shorter than the sections.
        val values = sections.mapNotNull { input ->
            when (input) {
                is Input.TextInput -> input.value?.takeIf { it.isNotBlank() }?.let { InputValue.TextInputValue(it) }
                is Input.DatePickerInput -> input.value?.let { InputValue.DatePickerInputValue(it) }
                is Input.OptionPickerInput -> input.value?.let { InputValue.SelectedOptionsInputValue(listOf(it)) }
                is Input.SelectInput -> input.value.takeIf { it.isNotEmpty() }?.let { InputValue.SelectedOptionsInputValue(it) }
            }
        }
        // The response names the form's id as the message it answers and carries the form itself.
        return send { entryId ->
            Message.FormResponseMessage(
                entryId,
                inReplyToMessageId = form.id,
                content = FormResponseFormat.InputsFormResponseFormat(values),
                inReplyToMessage = form,
            )
        }
    }

    /**
     * The MIME type is guessed from the file name's extension, falling back to
     * application/octet-stream. Example: front.png gives image/png.
     */
    override suspend fun sendImage(file: File): Result<ConversationEntry> =
        sendFile(FileAsset.ImageAsset(file.path, file.name, URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"))

    /**
     * The PDF asset takes the file's path as its id, along with the file's name.
     */
    override suspend fun sendPdf(file: File): Result<ConversationEntry> = sendFile(FileAsset.PdfAsset(file.path, file.name))

    /** Sends the stored entry again under its id; an attachment is uploaded again from its file. */
    override suspend fun retryEntry(entry: ConversationEntry): Result<ConversationEntry> {
        // The old error is cleared and the status set to Sending before the call, so the stored
        // entry shows as in flight rather than failed.
        entryDao.updateError(entry.entryId, null, null)
        entryDao.updateStatus(entry.entryId, ConversationEntryStatus.Sending)
        // The entry keeps its original id, so the server sees the same entry id as on the first
        // attempt.
        return deliver(entry)
    }

    /** Creates the conversation with [remoteConfiguration] first when the server did not have it. */
    override suspend fun retryEntry(entry: ConversationEntry, remoteConfiguration: RemoteConfiguration): Result<ConversationEntry> {
        // Only a precondition failure makes the conversation be submitted again; any other status
        // goes straight to the plain retry.
        if (entry.status == ConversationEntryStatus.PreconditionFailedError) {
            (submitRemoteConfiguration(remoteConfiguration) as? Result.Error)?.let { return it }
        }
        return retryEntry(entry)
    }

    /** The other side's entries up to [entry] show as read. */
    override suspend fun markAsRead(entry: ConversationEntry): Result<Unit> {
        // The local inbound watermark moves to the entry's timestamp before the server is told, so
        // it has moved even if the acknowledgment fails.
        conversationRepository.conversationRepositoryDao.updateInboundWatermark(conversationId, entry.timestamp)
        return restClient.acknowledgeRead(conversationId, entry.entryId)
    }

    /**
     * Goes straight to the server; nothing is stored.
     */
    override suspend fun sendTypingEvent(): Result<Unit> = restClient.sendTyping(conversationId)

    /** The asset's id is its local file's path until the server gives it its own. */
    private suspend fun sendFile(asset: FileAsset): Result<ConversationEntry> =
        send { entryId -> Message.StaticContentMessage(entryId, content = StaticContentFormat.AttachmentsFormat(attachments = listOf(asset))) }

    /**
     * Takes a builder so the message is made with the same id as the entry that carries it.
     */
    private suspend fun send(message: (String) -> Message): Result<ConversationEntry> {
        // One random UUID string serves as both the entry id and the message id.
        val entryId = UUID.randomUUID().toString()
        // Sent by the local participant with an empty display name, stamped with the current time.
        val entry = CoreConversationEntry(
            conversationId, entryId, LOCAL_PARTICIPANT, "", EntryPayload.MessagePayload(message(entryId)),
            ConversationEntryStatus.Sending, System.currentTimeMillis(), ConversationEntryType.Message,
        )
        // Stored dirty and Sending before any network call, so the entry shows at once and remains
        // if the call fails.
        entryDao.save(entry, isDirty = true)
        return deliver(entry)
    }

    /** Sends [entry] and stores the outcome: the server's entry, or the error with its status. */
    private suspend fun deliver(entry: ConversationEntry): Result<ConversationEntry> {
        // Only the first attachment of an attachments message is sent. Its id is used as a file
        // path, as sendFile sets it to the local path.
        val asset = ((entry.payload as? EntryPayload.MessagePayload)?.abstractMessage?.content as? StaticContentFormat.AttachmentsFormat)?.attachments?.firstOrNull()
        // An entry with an attachment goes as a file upload with the asset's MIME type; every
        // other entry posts its payload.
        val result = if (asset != null) {
            restClient.sendFile(conversationId, entry.entryId, File(asset.id), asset.mimeType)
        } else {
            restClient.sendEntry(conversationId, entry.entryId, entry.payload)
        }
        when (result) {
            is Result.Success -> entryDao.save(result.data)
            is Result.Error -> {
                // The server's network error is used when the exception carries one; any other
                // exception becomes a general error with its message.
                val error = (result.exception as? NetworkErrorException)?.networkError ?: NetworkError.GeneralError(result.exception.message, null)
                // A precondition failure gets its own status, which the retry with a remote
                // configuration checks before resubmitting the conversation.
                val status = if (error is NetworkError.PreconditionFailedError) ConversationEntryStatus.PreconditionFailedError else ConversationEntryStatus.Error
                // Saved whole rather than through updateError, so a size limit stays with the entry.
                entryDao.save(entry.run { CoreConversationEntry(conversationId, entryId, sender, senderDisplayName, payload, status, timestamp, entryType, error) }, isDirty = true)
            }
            // Loading stores nothing.
            Result.Loading -> Unit
        }
        // The caller gets the raw result, not the entry as stored.
        return result
    }

    /**
     * LOCAL_PARTICIPANT is the sender of every entry built in send.
     */
    companion object {
        /** The user of this device, as the server names the end user of a conversation. */
        val LOCAL_PARTICIPANT = CoreParticipant(subject = "EndUser", isLocal = true, role = "EndUser")
    }
}
