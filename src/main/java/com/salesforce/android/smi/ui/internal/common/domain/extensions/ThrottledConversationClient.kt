package com.salesforce.android.smi.ui.internal.common.domain.extensions

import android.content.Context
import android.net.Uri
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.common.internal.util.SingletonHolder
import com.salesforce.android.smi.common.internal.util.Throttle
import com.salesforce.android.smi.core.ConversationClient
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Throttles requests sent through the [conversationClient], so multiple network requests do not
 * get fired in rapid succession.
 *
 * @param conversationClient The conversation client to throttle calls to.
 *
 * @suppress Internal API
 */
class ThrottledConversationClient private constructor(
    internal val conversationClient: ConversationClient
) {

    /**
     * The constructor is private, so instances come only through this companion, which builds one
     * from a ConversationClient.
     */
    companion object : SingletonHolder<ThrottledConversationClient, ConversationClient>({ ThrottledConversationClient(it) }) {
        // Each operation below gets its own Throttle instance built with this interval.
        const val THROTTLE_INTERVAL = 100L
    }

    private val sendReply = Throttle.first<OptionItem, ConversationEntry>(THROTTLE_INTERVAL) {
        conversationClient.sendReply(it)
    }

    private val sendMessage = Throttle.first<String, ConversationEntry>(THROTTLE_INTERVAL) {
        conversationClient.sendMessage(it)
    }

    private val sendForm = Throttle.first<Message.FormMessage, ConversationEntry>(THROTTLE_INTERVAL) {
        conversationClient.sendForm(it)
    }

    /**
     * The throttled block takes a single input, so context and Uri list travel as one Pair. The
     * outer Result is always Success; per-file outcomes are the inner Results.
     */
    private val sendAttachments = Throttle.first<Pair<Context, List<Uri>>, List<Result<ConversationEntry>>>(THROTTLE_INTERVAL) { (context, attachmentList) ->
        Result.Success(
            withContext(Dispatchers.Main) {
                // Each Uri is sent in its own coroutine, so uploads run concurrently. awaitAll
                // returns results in input order, so index i of the result matches index i of
                // attachmentList. An empty list yields Result.Success(emptyList()).
                attachmentList.map { async { sendAttachment(context, it) } }.awaitAll()
            }
        )
    }

    /**
     * Entry and optional configuration are packed into one Pair because the throttled block takes
     * a single argument.
     */
    private val retryEntry = Throttle.first<Pair<ConversationEntry, RemoteConfiguration?>, ConversationEntry>(THROTTLE_INTERVAL) {
        val remoteConfiguration = it.second
        // Falls back to a plain retry when there is no configuration or it yields no result
        remoteConfiguration?.let { configuration -> conversationClient.retryEntry(it.first, configuration) }
            ?: conversationClient.retryEntry(it.first)
    }

    /**
     * Asynchronously throttles [sendReply] requests to the [conversationClient].
     *
     * @param reply The reply to send to the backend.
     *
     * @return A [Result] with a [ConversationEntry] if successful or an exception wrapped inside of [Result.Error].
     *
     * @see [ConversationClient.sendReply]
     */
    suspend fun sendReply(reply: OptionItem) = sendReply.async(reply)

    /**
     * Asynchronously throttles [sendMessage] requests to the [conversationClient].
     *
     * @param message The message to send to the given backend.
     *
     * @return A [Result] with a [ConversationEntry] if the send was successful or an exception wrapped inside of [Result.Error].
     *
     * @see [ConversationClient.sendMessage]
     */
    suspend fun sendMessage(message: String) = sendMessage.async(message)

    /**
     * Asynchronously throttles [sendForm] requests to the [conversationClient].
     *
     * @param form The form to send to the given backend.
     *
     * @return A [Result] with a [ConversationEntry] if the send was successful or an exception wrapped inside of [Result.Error].
     *
     * @see [ConversationClient.sendForm]
     */
    suspend fun sendForm(form: Message.FormMessage) = sendForm.async(form)

    /**
     * Asynchronously throttles [sendAttachment] requests to the [conversationClient].
     *
     * @param context Context required to resolve attachment as a [java.io.File].
     * @param attachmentList A list of [Uri] wrapped attachments.
     *
     * @return A [Result] with a list of [Result.Success] with a [ConversationEntry]
     *         if the attachments were sent successfully or a list of [Result.Error] containing an exception wrapped inside of [Result.Error].
     *
     * @see [ConversationClient.sendPdf]
     * @see [ConversationClient.sendImage]
     */
    suspend fun sendAttachments(context: Context, attachmentList: List<Uri>) =
        sendAttachments.async(context to attachmentList)

    /**
     * Asynchronously throttles [retryEntry] requests to the [conversationClient].
     * The [remoteConfiguration] is used when given; otherwise the entry is retried without it.
     *
     * @param conversationEntry The entry to retry.
     * @param remoteConfiguration The optional remote configuration to retry with.
     *
     * @return A [Result] with a [ConversationEntry] if the send was successful or an exception wrapped inside of [Result.Error].
     */
    suspend fun retryEntry(conversationEntry: ConversationEntry, remoteConfiguration: RemoteConfiguration? = null) =
        retryEntry.async(conversationEntry to remoteConfiguration)

    /**
     * Sends the [uri] resolved to a [java.io.File] through the [conversationClient].
     * PDF resolved attachments will call [ConversationClient.sendPdf] and will call [ConversationClient.sendImage] for any other file type.
     *
     * @param context Context required to resolve attachment as a [java.io.File].
     * @param uri The [Uri] that will be resolved and read as a [java.io.File] and sent to the backend.
     *
     * @return A [Result] with a [ConversationEntry] if the send was successful or an exception wrapped inside of [Result.Error].
     *
     * @see [ConversationClient.sendPdf]
     * @see [ConversationClient.sendImage]
     */
    private suspend fun sendAttachment(context: Context, uri: Uri) = withContext(Dispatchers.IO) {
        val file = context.toFile(uri)

        // The extension is uppercased and matched with contains rather than equality, so
        // "report.pdf" and "report.PDF" both give "PDF" and go to sendPdf. A file with no
        // extension gives "", which never contains the name, so it is sent as an image.
        if (file.extension.uppercase().contains(FileAsset.PdfAsset.PdfMimeType.PDF.name)) {
            conversationClient.sendPdf(file)
        } else {
            conversationClient.sendImage(file)
        }
    }
}
