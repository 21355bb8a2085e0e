/*
 * Renders the chat feed's bottom input area, choosing between a pre-chat prompt and a live message
 * composer. ChatFeedInputBar merges the two mid-session pre-chat flags and wraps whichever branch
 * applies in InputBarContainer, which gives full width, a 64dp minimum height and a background
 * picked by branch. ActiveChatInputBar keeps the draft text, the attachment list and the
 * action-menu visibility as remembered state. RichInputField, the send button and BottomSheetMenu
 * all read and change that same state. ChatFeedInputBarPlaceholder reuses the container to show an
 * animated ellipsis instead of any input.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.input

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.extensions.EMPTY_STRING
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.AnimatedEllipsis
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The pre-chat branch wins whenever either flag is true, so the composer is only shown when both
 * are false.
 */
@Composable
internal fun ChatFeedInputBar(
    isMidSessionPreChatRequired: Boolean,
    isMidSessionPreChatSubmitted: Boolean,
    onSend: (String, List<Uri>) -> Unit,
    onNavigate: (ChatFeedDestination) -> Unit,
    defaultBottomSheetVisibility: Boolean = false,
    sendTypingEvent: () -> Unit,
) {
    // Example: required = false and submitted = true still gives true, so the pre-chat button is
    // shown, disabled, rather than the composer.
    val isPreChatRequired = isMidSessionPreChatRequired || isMidSessionPreChatSubmitted

    // Passing the merged flag makes the container use the chat background for the pre-chat button
    // and the navigation background for the composer.
    InputBarContainer(isMidSession = isPreChatRequired) {
        if (isPreChatRequired) {
            // Show a button that navigates to the prechat screen to submit the data collection and start a new session.
            PreChatRequiredButton(
                isMidSessionPreChatSubmitted = isMidSessionPreChatSubmitted,
                onNavigate = onNavigate
            )
        } else {
            ActiveChatInputBar(
                defaultBottomSheetVisibility = defaultBottomSheetVisibility,
                onSend = onSend,
                sendTypingEvent = sendTypingEvent
            )
        }
    }
}

@Composable
private fun InputBarContainer(
    isMidSession: Boolean = false,
    content: @Composable RowScope.() -> Unit
) {
    // The background depends on whether the input bar is being shown pre or mid session start.
    val background = if (isMidSession) {
        MaterialTheme.branding.chatFeed.chatBackground
    } else {
        MaterialTheme.branding.common.navigationBackground
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .sizeIn(minHeight = SMIDimens.Size.dp64),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

@Composable
private fun PreChatRequiredButton(
    isMidSessionPreChatSubmitted: Boolean,
    onNavigate: (ChatFeedDestination) -> Unit
) {
    // Local state that keeps the button disabled once the data collection has been submitted,
    // for as long as this screen stays in the composition.
    var isSubmitted by remember { mutableStateOf(false) }
    // The flag only moves from false to true. If isMidSessionPreChatSubmitted goes true and later
    // back to false, the assignment is skipped and the button stays disabled.
    if (!isSubmitted) {
        isSubmitted = isMidSessionPreChatSubmitted
    }
    Row(
        modifier = Modifier.padding(SMIDimens.Padding.dp16),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Clicking always asks for the pre-chat destination in SessionStart mode; enabling depends
        // only on the latched local flag.
        Button(
            onClick = {
                onNavigate(ChatFeedDestination.PreChat(ChatFeedDestination.PreChat.PreChatMode.SessionStart))
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SMIDimens.Radius.dp16),
            enabled = !isSubmitted
        ) {
            Text(text = stringResource(id = R.string.smi_feed_pre_chat_button_text))
        }
    }
}

@Composable
private fun ActiveChatInputBar(
    isEnabled: Boolean = true,
    defaultBottomSheetVisibility: Boolean,
    onSend: (String, List<Uri>) -> Unit,
    sendTypingEvent: () -> Unit
) {
    // The default is read only on first composition, because remember has no key. A later change
    // to defaultBottomSheetVisibility does not reopen or close the menu.
    var isActionMenuVisible by remember {
        mutableStateOf(defaultBottomSheetVisibility)
    }

    var text by remember {
        mutableStateOf(String.EMPTY_STRING)
    }

    // A snapshot state list makes each add, remove or clear recompose the field, the send button
    // state and the menu's size argument.
    val attachments: SnapshotStateList<Uri> = remember {
        mutableStateListOf()
    }

    Row(
        modifier = Modifier.padding(vertical = SMIDimens.Padding.dp8),
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.zero, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom
    ) {
        // This button only opens the menu. It is closed again through BottomSheetMenu's onDismiss,
        // which lets a later tap reopen it.
        IconButton(
            onClick = {
                isActionMenuVisible = true
            },
            modifier = Modifier.padding(vertical = SMIDimens.Padding.dp4),
            enabled = isEnabled
        ) {
            Icon(
                SMIIcons.Add,
                contentDescription = stringResource(id = R.string.smi_chat_add_button),
                modifier = Modifier
                    .size(SMIDimens.Icon.dp24)
                    .background(
                        if (isEnabled) {
                            MaterialTheme.branding.common.iconBackground
                        } else {
                            MaterialTheme.branding.common.iconDisabled
                        }, CircleShape
                    )
                    .padding(SMIDimens.Padding.dp4),
                tint = MaterialTheme.branding.common.iconForeground
            )
        }
        // Every edit made through onValueChange fires sendTypingEvent, including one that empties the
        // field. Attachments are removed by list index.
        RichInputField(
            modifier = Modifier.weight(1f),
            isEnabled = isEnabled,
            text = text,
            attachments = attachments,
            onValueChange = {
                text = it
                sendTypingEvent.invoke()
            },
            onIndexRemoved = {
                attachments.removeAt(it)
            }
        )
        // Example: empty text with one attachment enables sending. Text of a single space also
        // counts, since only emptiness is checked.
        val isEnabledSend = isEnabled && (text.isNotEmpty() || attachments.isNotEmpty())
        // onSend gets a new list from toList before the state list is cleared, so clearing
        // afterwards does not empty what was handed over.
        IconButton(
            onClick = {
                onSend.invoke(text, attachments.toList())
                text = String.EMPTY_STRING
                attachments.clear()
            },
            modifier = Modifier.padding(vertical = SMIDimens.Padding.dp4),
            enabled = isEnabledSend,
        ) {
            Icon(
                SMIIcons.Send,
                modifier = Modifier.size(SMIDimens.Icon.dp24),
                contentDescription = stringResource(R.string.smi_feed_input_button),
                tint = if (isEnabledSend) MaterialTheme.branding.common.iconBackground else MaterialTheme.branding.common.iconDisabled,
            )
        }
        // The menu is composed on every pass and shown or hidden by isActionMenuVisible. Picked
        // URIs are appended after any attachments already present, and the current count is passed
        // in alongside.
        BottomSheetMenu(
            isActionMenuVisible = isActionMenuVisible,
            currentAttachmentsSize = attachments.size,
            onDismiss = {
                isActionMenuVisible = false
            },
            onAttachmentsUpdated = { fileUris ->
                attachments.addAll(fileUris)
            }
        )
    }
}

/**
 * Previews the composer on its own, without InputBarContainer, so the container's background and
 * minimum height are absent.
 */
@PreviewSMI(
    isSessionActive = true,
)
@Composable
private fun ChatFeedInputBarPreview() {
    SMITheme {
        ActiveChatInputBar(
            defaultBottomSheetVisibility = false,
            onSend = { _, _ -> },
            sendTypingEvent = { }
        )
    }
}

/**
 * Unlike the other composables here, this one is public. It relies on the container's default
 * isMidSession = false, so it uses the navigation background.
 */
@Composable
fun ChatFeedInputBarPlaceholder() {
    InputBarContainer(content = {
        AnimatedEllipsis()
    })
}

/**
 * Shows the placeholder inside the theme so the branding colours used by the container can be
 * resolved.
 */
@PreviewSMI
@Composable
private fun ChatFeedInputBarPlaceholderPreview() {
    SMITheme {
        ChatFeedInputBarPlaceholder()
    }
}
