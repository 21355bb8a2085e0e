/*
 * Shows the attachments waiting to be sent as a horizontally scrolling row of preview cards, each
 * with a button that reports its index for removal. A remembered flag decides whether a change in
 * the attachment count scrolls the row to its end. The flag starts true, the remove button clears
 * it just before calling the callback, and the effect sets it back after each count change, so
 * only count changes not caused by that button scroll the row.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.input

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.extensions.scrollToBottom
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.AttachmentPreview
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme

/**
 * Presents a list of user-selected attachments [attachments] that are waiting to be sent along
 * with a user's message.
 */
@Composable
fun InputFieldAttachments(
    attachments: List<Uri>,
    onIndexRemoved: (Int) -> Unit,
) {
    // The list state is shared with the LazyRow so the effect can scroll it.
    val scrollState = rememberLazyListState()
    var didAddAttachment by remember { mutableStateOf(true) }
    // Keyed on the size, this runs on first composition and whenever the count changes, but not
    // when a list of the same size has different contents; going from 2 to 3 attachments scrolls,
    // while a button removal from 3 to 2 does not.
    LaunchedEffect(attachments.size) {
        if (didAddAttachment) {
            scrollState.scrollToBottom()
        }
        // Resetting here means the next count change scrolls unless another button removal clears
        // the flag first.
        didAddAttachment = true
    }

    LazyRow(
        modifier = Modifier.padding(
            start = SMIDimens.Padding.dp16,
            top = SMIDimens.Padding.dp4,
            end = SMIDimens.Padding.dp16,
            bottom = SMIDimens.Padding.dp4
        ),
        state = scrollState
    ) {
        // The index given to the remove callback is the item's position in the current list.
        items(attachments.size) { index ->
            val attachment = attachments[index]
            // With TopEnd alignment the button sits over the card's top-right corner, where the
            // card's top and end padding leave space.
            Box(
                modifier = Modifier
                    .padding(SMIDimens.zero)
                    .sizeIn(maxHeight = SMIDimens.Size.dp128),
                contentAlignment = Alignment.TopEnd
            ) {
                Card(
                    modifier = Modifier.padding(
                        top = SMIDimens.Padding.dp16,
                        end = SMIDimens.Padding.dp16,
                        bottom = SMIDimens.Padding.dp8
                    )
                ) {
                    AttachmentPreview(
                        attachment = attachment,
                        contentScale = ContentScale.Fit,
                        contentDescription = stringResource(R.string.smi_image_preview_accessibility)
                    )
                }
                // The flag is cleared before the callback so that the effect run by the smaller
                // size sees false.
                IconButton(
                    onClick = {
                        // Removing an attachment should not scroll the row to the end
                        didAddAttachment = false
                        onIndexRemoved(index)
                    }
                ) {
                }
            }
        }
    }
}

/**
 * With an empty list, the row renders with no items.
 */
@Composable
private fun InputFieldAttachmentsPreview() {
    SMITheme {
        // Empty attachments list and a no-op remove handler for preview.
        InputFieldAttachments(
            attachments = emptyList(),
            onIndexRemoved = {}
        )
    }
}
