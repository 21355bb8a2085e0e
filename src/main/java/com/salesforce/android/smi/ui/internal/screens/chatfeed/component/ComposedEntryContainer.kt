/*
 * Renders one composed chat-feed entry. ComposedEntryContainer decides whether a retry is offered,
 * owns the retry confirmation dialog, and passes the entry to GroupingEntryContainer, which stacks
 * the message bubble above an optional footer. RenderPayloadType picks the bubble's view from the
 * message content format, and RenderPayloadTypeFooter adds quick-reply options below the bubble.
 * The private ComposedMessageContainer fills the avatar and footer slots from the entry, then
 * hands layout to the public overload. Retry state is one remembered flag: a tap on a failed entry
 * sets it, and confirm or dismiss clears it.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.internal.util.safeToURI
import com.salesforce.android.smi.ui.R.string
import com.salesforce.android.smi.ui.internal.common.component.ChatFeedAlertDialog
import com.salesforce.android.smi.ui.internal.common.component.ParticipantAvatar
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry.RealEntry
import com.salesforce.android.smi.ui.internal.common.domain.extensions.displayName
import com.salesforce.android.smi.ui.internal.common.domain.extensions.messageContent
import com.salesforce.android.smi.ui.internal.common.domain.extensions.roleType
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.InboundFooter
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.OutboundFooter
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.AttachmentEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.CarouselEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.FormMessageEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.FormResponseEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.ListPickerEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.QuickRepliesEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.RichLinkEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.TextEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.UnknownEntry
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme

/**
 * Entry point for a composed entry. onRetry is only reached through the dialog's confirm button,
 * never directly from a tap.
 */
@Composable
internal fun ComposedEntryContainer(
    entry: RealEntry.ComposedEntry,
    openToEntryId: String?,
    onRetry: (RealEntry) -> Unit,
    onNavigate: (ChatFeedDestination) -> Unit,
    onSelection: (OptionItem) -> Unit,
) {
    // Remembered so the dialog survives recomposition; false means the dialog is hidden.
    val openAlertDialog = remember { mutableStateOf(false) }
    // Highlights the entry the feed was opened to, by exact id match.
    val selected = entry.entryId == openToEntryId
    // Only failed outbound entries that can be resent offer a retry action
    val canRetry: (() -> Unit)? = entry
        .takeIf { it.isOutboundEntry && it.status == ConversationEntryStatus.Error && it.error !is NetworkError.ExpectationFailedError }
        ?.let { { openAlertDialog.value = true } }

    // The dialog stays composed only while the flag is true. On confirm, onRetry runs before the
    // flag is cleared, so the retry request goes out even though the dialog then closes.
    if (openAlertDialog.value) {
        ChatFeedAlertDialog(
            title = string.smi_alert_title_failed,
            text = string.smi_alert_message_failed,
            onDismiss = { openAlertDialog.value = false },
            onConfirm = {
                onRetry(entry)
                openAlertDialog.value = false
            },
            dismissText = string.smi_action_cancel,
            confirmText = string.smi_alert_action_retry,
        )
    }
    // canRetry is both the bubble's click handler and the payload renderers' retry hook, so
    // tapping either part opens the dialog. When canRetry is null, those taps do nothing for
    // retry.
    GroupingEntryContainer(
        entry = entry,
        content = {
            ComposedMessageContainer(
                entry = entry,
                onClick = canRetry,
                content = { RenderPayloadType(entry, selected, canRetry, onNavigate, onSelection) }
            )
        },
        footerContent = { RenderPayloadTypeFooter(entry, onSelection) },
    )
}

/**
 * Chooses the bubble view from the entry's message content format. Formats that are not listed,
 * and payloads that are not messages, fall back to UnknownEntry.
 */
@Composable
internal fun RenderPayloadType(
    entry: RealEntry.ComposedEntry,
    selected: Boolean,
    onRetry: (() -> Unit)?,
    onNavigate: (ChatFeedDestination) -> Unit,
    onSelection: (OptionItem) -> Unit,
) {
    // Inside this branch the payload is known to be a MessagePayload, so the later casts to read
    // reply cannot fail.
    when (entry.payload) {
        is EntryPayload.MessagePayload -> {
            // The content is bound once to a local val, so each branch gets a smart cast to its
            // format type.
            when (val messageContent = entry.messageContent) {
                is StaticContentFormat.RichLinkFormat -> RichLinkEntry(
                    isLocal = entry.isOutboundEntry,
                    highlight = selected,
                    title = messageContent.linkItem.titleItem.title,
                    url = messageContent.linkItem.url.safeToURI()?.toURL(),
                    messageContent.image.file,
                    onRetry = onRetry,

                    )

                is StaticContentFormat.TextFormat -> TextEntry(
                    entry.isOutboundEntry,
                    selected,
                    messageContent.text,
                    onRetry
                )

                is StaticContentFormat.AttachmentsFormat -> AttachmentEntry(
                    entry.isOutboundEntry,
                    selected,
                    messageContent.attachments,
                    messageContent.text,
                    onClick = { onRetry?.invoke() ?: messageContent.attachments.firstOrNull()?.id.let { onNavigate(ChatFeedDestination.AttachmentViewer(it)) } },
                    onClickText = onRetry,
                )

                is ChoicesFormat.CarouselFormat -> CarouselEntry(
                    images = messageContent.images,
                    optionItems = messageContent.items,
                    message = (entry.payload as EntryPayload.MessagePayload).reply,
                    onSelection = onSelection,
                )

                is ChoicesFormat.DisplayableOptionsFormat -> ListPickerEntry(
                    selected,
                    title = messageContent.text,
                    optionItems = messageContent.optionItems,
                    reply = (entry.payload as EntryPayload.MessagePayload).reply,
                    onSelection = onSelection
                )

                is ChoicesFormat.QuickRepliesFormat -> {
                    // Show only the message. The actual quick replies of this entry will be rendered
                    // as a footer
                    TextEntry(
                        isOutboundEntry = false,
                        isHighlight = selected,
                        text = messageContent.text,
                    )
                }

                is ChoicesResponseFormat.ChoicesResponseSelectionsFormat -> messageContent.selectedOptions.firstOrNull()?.title?.let { TextEntry(entry.isOutboundEntry, selected, it, onRetry) }
                is FormFormat.InputsFormat -> FormMessageEntry(
                    selected,
                    messageContent.message.title,
                    onClick = if (!entry.isOutboundEntry && (entry.payload as EntryPayload.MessagePayload).reply == null) {
                        { onNavigate(ChatFeedDestination.Form(entry.entryId)) }
                    } else null,
                )

                is FormResponseFormat.InputsFormResponseFormat -> FormResponseEntry(selected, entry.status, onRetry)
                is FormResponseFormat.ResultFormResponseFormat -> FormResponseEntry(selected, messageContent.result, onRetry)
                else -> UnknownEntry(entry.isOutboundEntry)
            }
        }

        else -> UnknownEntry(entry.isOutboundEntry)
    }
}

/**
 * Emits a footer only for quick-replies content. For all other content it emits nothing, so
 * GroupingEntryContainer's column adds no extra spacing. Selections go to the same onSelection
 * callback as the bubble.
 */
@Composable
private fun RenderPayloadTypeFooter(
    entry: RealEntry.ComposedEntry,
    onSelection: (OptionItem) -> Unit,
) {
    if (entry.payload is EntryPayload.MessagePayload) {
        val messageContent = entry.messageContent
        if (messageContent is ChoicesFormat.QuickRepliesFormat) {
            // The reply is passed along with the options, so the quick replies view can take an
            // answer that has already been given into account.
            QuickRepliesEntry(messageContent.optionItems, (entry.payload as EntryPayload.MessagePayload).reply, onSelection)
        }
    }
}

@Composable
private fun GroupingEntryContainer(
    entry: RealEntry.ComposedEntry,
    content: @Composable () -> Unit,
    footerContent: @Composable () -> Unit,
) {
    // The last entry of a group gets dp8 of bottom padding and every other entry gets dp2, so gaps
    // between groups are wider than gaps inside one. Children are spaced dp4 apart.
    // ComposedMessageContainer emits its bubble row and footer row straight into this column, so
    // that spacing also separates them.
    Column(modifier = Modifier.padding(bottom = if (entry.isLastInGroup) SMIDimens.Padding.dp8 else SMIDimens.Padding.dp2), verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4)) {
        content()
        footerContent()
    }
}

/**
 * showFooter and isOutboundEntry default from the entry's own flags. The avatar flag is true only
 * for an inbound entry that is last in its group. The outer layout composes the avatar slot only
 * for inbound entries anyway.
 */
@Composable
private fun ComposedMessageContainer(
    modifier: Modifier = Modifier,
    entry: RealEntry.ComposedEntry,
    onClick: (() -> Unit)?,
    showFooter: Boolean = entry.isLastInGroup,
    isOutboundEntry: Boolean = entry.isOutboundEntry,
    content: @Composable () -> Unit,
) {
    ComposedMessageContainer(
        modifier, showFooter, isOutboundEntry,
        avatar = {
            // Only show agent avatar if last message in group
            ParticipantAvatar(entry.displayName, entry.sender.roleType, !isOutboundEntry && showFooter)
        },
        footer = {
            when {
                // Outbound footers show the send status and error and receive the retry handler,
                // so tapping a failed status also opens the dialog. Inbound footers show only the
                // sender name and time.
                isOutboundEntry -> OutboundFooter(entry.status, entry.timestamp, entry.error, onClick)
                else -> InboundFooter(entry.displayName, entry.timestamp)
            }
        },
        content = content
    )
}

/**
 * Public slot-based overload that the private one delegates to. It can also be used on its own
 * with any avatar, footer and content.
 */
@Composable
fun ComposedMessageContainer(
    modifier: Modifier = Modifier,
    showFooter: Boolean,
    isOutboundEntry: Boolean,
    avatar: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // Bottom alignment puts the avatar level with the bottom edge of the bubble, not its top. A
    // multi-line bubble therefore grows upward from the avatar.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The avatar slot is composed only for inbound entries. Outbound bubbles get no avatar
        // slot and no avatar-sized gap.
        if (!isOutboundEntry) {
            avatar()
        }
        content()
    }

    // The footer is a sibling row, not part of the bubble row, so it sits under the bubble instead
    // of beside it.
    if (showFooter) {
        // The start inset is the dp32 avatar width plus the dp8 row spacing. For inbound entries
        // this starts the footer exactly under the bubble rather than under the avatar. Outbound
        // footers keep the same inset and are pushed to the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = SMIDimens.Icon.dp32 + SMIDimens.Padding.dp8),
            horizontalArrangement = if (isOutboundEntry) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            footer()
        }
    }
}

/**
 * Four previews cover every pairing of outbound or inbound with last in group or grouped, each one
 * inside SMITheme.
 */
@ThemePreviews
@Composable
private fun ConversationEntryContainerOutboundPreview() = SMITheme { SimplePayloadTypePreviewGroup(isOutboundEntry = true, isLastInGroup = true) }

@ThemePreviews
@Composable
private fun ConversationEntryContainerOutboundGroupedPreview() = SMITheme { SimplePayloadTypePreviewGroup(isOutboundEntry = true, isLastInGroup = false) }

@ThemePreviews
@Composable
private fun ConversationEntryContainerInboundPreview() = SMITheme { SimplePayloadTypePreviewGroup(isOutboundEntry = false, isLastInGroup = true) }

@ThemePreviews
@Composable
private fun ConversationEntryContainerInboundGroupedPreview() = SMITheme { SimplePayloadTypePreviewGroup(isOutboundEntry = false, isLastInGroup = false) }
