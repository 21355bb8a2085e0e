/*
 * Extension helpers that read a conversation entry's payload and sender for the chat feed UI. They
 * pick a sender name, detect supervisor participant changes, pull displayable text out of each
 * message format, and sort entries into ignored, composed or automated feed items. getText builds
 * on getRawText and must run inside a composition, because form responses resolve their text from
 * string resources. getMessage and messageContent reach message content only through a
 * MessagePayload, so every other payload yields null.
 */
package com.salesforce.android.smi.ui.internal.common.domain.extensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.result.FormResult
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.MessageFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.participant.Participant
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry

/**
 * Compared exactly and case-sensitively with each participant's role in a participant-changed
 * payload.
 */
private const val SUPERVISOR_ROLE: String = "Supervisor"

/**
 * Falls back to the sender's role, then its subject, only when the entry's own display name is
 * empty or whitespace; for example, a blank name with a null role gives the subject.
 */
internal val ConversationEntry.displayName: String
    get() = if (senderDisplayName.isBlank()) {
        sender.role ?: sender.subject
    } else {
        senderDisplayName
    }

/**
 * True when the payload is a participant change listing at least one participant whose role equals
 * SUPERVISOR_ROLE; any other payload, or a null entry list, gives false.
 */
internal fun ConversationEntry.isSupervisorEntry(): Boolean =
    (payload as? EntryPayload.ParticipantChangedPayload)?.entries?.any { entry ->
        entry.participant.role == SUPERVISOR_ROLE
    } ?: false

// Plain text taken from the message content, or null when there is none or it is blank.
internal fun ConversationEntry.getRawText(): String? =
    when (val content = (payload as? EntryPayload.MessagePayload)?.abstractMessage?.content) {
        is StaticContentFormat.AttachmentsFormat -> content.text
        is StaticContentFormat.TextFormat -> content.text
        is ChoicesFormat.CarouselFormat -> content.items.firstOrNull()?.titleItem?.title
        is ChoicesFormat.DisplayableOptionsFormat -> content.text
        is ChoicesFormat.QuickRepliesFormat -> content.text
        is ChoicesResponseFormat.ChoicesResponseSelectionsFormat -> content.selectedOptions.firstOrNull()?.title
        is FormFormat.InputsFormat -> content.message.title
        is StaticContentFormat.WebViewFormat -> content.title.title
        is StaticContentFormat.RichLinkFormat -> content.linkItem.titleItem.title
        is FormResponseFormat.InputsFormResponseFormat,
        is FormResponseFormat.ResultFormResponseFormat,
        null,
        -> null
    }?.takeIf { it.isNotBlank() }

/**
 * Adds status text for form responses on top of getRawText. A pending form submission reads as
 * submitting unless the entry status is Error, and a form result reads as error or success
 * according to its result type. Blank text becomes null, as in getRawText.
 */
@Composable
internal fun ConversationEntry.getText(): String? =
    when (val content = (payload as? EntryPayload.MessagePayload)?.abstractMessage?.content) {
        is ChoicesFormat.CarouselFormat,
        is ChoicesFormat.DisplayableOptionsFormat,
        is ChoicesFormat.QuickRepliesFormat,
        is ChoicesResponseFormat.ChoicesResponseSelectionsFormat,
        is FormFormat.InputsFormat,
        is StaticContentFormat.AttachmentsFormat,
        is StaticContentFormat.RichLinkFormat,
        is StaticContentFormat.TextFormat,
        is StaticContentFormat.WebViewFormat,
        -> getRawText()
        is FormResponseFormat.InputsFormResponseFormat ->
            when (status) {
                // Any status other than Error, including ones after sending, still shows the
                // submitting text.
                ConversationEntryStatus.Error ->
                    stringResource(R.string.smi_form_message_result_error)
                else ->
                    stringResource(R.string.smi_form_message_result_submitting)
            }
        is FormResponseFormat.ResultFormResponseFormat ->
            when (content.result) {
                is FormResult.FormErrorResult -> stringResource(R.string.smi_form_message_result_error)
                is FormResult.FormRecordsResult -> stringResource(R.string.smi_form_message_result_success)
            }
        null -> null
    }?.takeIf { it.isNotBlank() }

/**
 * Typing, acknowledgement and routing-work payloads become IgnoredEntry. Messages and unknown
 * payloads split by sender role type, while participant changes and routing results are always
 * automated.
 */
internal fun ConversationEntry.getAsChatFeedEntry(): ChatFeedEntry =
    when (payload) {
        is EntryPayload.AcknowledgeDeliveryPayload,
        is EntryPayload.AcknowledgeReadPayload,
        is EntryPayload.RoutingWorkResultPayload,
        is EntryPayload.TypingIndicatorPayload,
        is EntryPayload.TypingStartedIndicatorPayload,
        is EntryPayload.TypingStoppedIndicatorPayload,
        -> ChatFeedEntry.RealEntry.IgnoredEntry(this)
        is EntryPayload.MessagePayload,
        is EntryPayload.UnknownEntryPayload,
        -> when (sender.roleType) {
            ParticipantRoleType.Agent,
            ParticipantRoleType.Chatbot,
            ParticipantRoleType.EndUser,
            -> ChatFeedEntry.RealEntry.ComposedEntry(this)
            // A message from a System sender is shown as an automated entry, like participant
            // changes, rather than as a composed one.
            ParticipantRoleType.System ->
                ChatFeedEntry.RealEntry.AutomatedEntry(this)
        }
        is EntryPayload.ParticipantChangedPayload -> ChatFeedEntry.RealEntry.AutomatedEntry(this)
        is EntryPayload.RoutingResultPayload -> ChatFeedEntry.RealEntry.AutomatedEntry(this)
    }

internal fun ConversationEntry.getMessage(): Message? =
    (payload as? EntryPayload.MessagePayload)?.abstractMessage

internal val ConversationEntry.messageContent: MessageFormat?
    get() = getMessage()?.content

/**
 * Builds a new participant from the sender's fields but takes the display name from this entry,
 * blank or not; displayName holds the fallback.
 */
internal fun ConversationEntry.getSenderWithDisplayName(): Participant {
    return CoreParticipant(
        subject = sender.subject,
        isLocal = sender.isLocal,
        app = sender.app,
        role = sender.role,
        context = sender.context,
        displayName = this.senderDisplayName,
        clientMenu = sender.clientMenu
    )
}
