/*
 * Renders a message's file attachments in the chat feed by turning each FileAsset into a
 * MessageBubble that wraps an AttachmentPreview, with an optional TextEntry caption. Each asset is
 * first reduced to its MIME type and a Uri built from its file. The bubbles are then drawn in list
 * order. Each bubble's copy text is read back from the asset at the same index, so both passes
 * rely on the two lists staying aligned.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.AttachmentPreview
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.defaultInboundColors
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme

/**
 * Draws the attachments in one column, each a bubble with a size-bounded preview; an empty list
 * draws nothing.
 */
@Composable
fun AttachmentEntry(
    isLocal: Boolean,
    highlight: Boolean,
    attachments: List<FileAsset>,
    text: String?,
    onClick: () -> Unit,
    onClickText: (() -> Unit)? = null,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The map results are discarded, so mapIndexed is used only to emit one bubble per
        // attachment. Every bubble uses the inbound colour palette whatever isLocal is, and its
        // zero padding lets the preview reach the bubble's edges.
        attachments.map {
            // An asset whose file is null yields a null Uri, which is passed to AttachmentPreview
            // unchanged.
            it.mimeType to it.file?.let { Uri.fromFile(it) }
        }.mapIndexed { index, (mime, file) ->
            MessageBubble(
                isLocal = isLocal,
                colors = defaultInboundColors(),
                contentPadding = PaddingValues(SMIDimens.zero),
                onCopy = attachments[index].name,
                onClick = onClick,
                highlight = highlight,
            ) {
                // sizeIn keeps any preview between the dp128 by dp64 minimum and the dp256 square
                // maximum, whatever the file's own dimensions.
                AttachmentPreview(
                    modifier = Modifier
                        .sizeIn(
                            minWidth = SMIDimens.Size.dp128,
                            minHeight = SMIDimens.Size.dp64,
                            maxWidth = SMIDimens.Size.dp256,
                            maxHeight = SMIDimens.Size.dp256
                        ),
                    file = file,
                    mime = mime,
                )
            }

            // This check sits inside the per-attachment loop, so two attachments with a non-empty
            // caption draw the caption twice, once after each bubble; a null or empty text draws
            // none.
            if (!text.isNullOrEmpty()) {
                TextEntry(isLocal, highlight, text, onClickText)
            }
        }
    }
}

@Preview
@Composable
private fun AttachmentOutboundPreview() {
    SMITheme {
    }
}

@Preview
@Composable
private fun AttachmentInboundPreview() {
    SMITheme {
    }
}
