/*
 * Renders the footer under an outbound chat message: a status icon, a status or error label, a
 * separator and the send time, all in one row. OutboundFooter resolves the status, and any
 * NetworkError, into a label and painter pair once. It then passes that pair and the status to the
 * icon and text helpers, which pick colour, tint and font weight from the status. Error statuses
 * take their label from the NetworkError, while the other statuses use fixed strings. The previews
 * render each case inside SMITheme.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.DateUtils
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * A view that displays metadata for an outbound message.
 */
@Composable
internal fun OutboundFooter(
    status: ConversationEntryStatus,
    timestamp: Long,
    error: NetworkError?,
    onClick: (() -> Unit)? = null
) {
    // The empty semantics block with mergeDescendants makes accessibility services read the icon
    // and all three texts as one node. IntrinsicSize.Max lets the row take the height of its
    // tallest child. With a null onClick, clickable is disabled, so the row does not react to
    // taps.
    Row(
        modifier = Modifier
            .semantics(mergeDescendants = true) { }
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .clickable(enabled = onClick != null) { onClick?.invoke() },
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // statusResources is composable because it reads string resources. It is resolved once
        // here so that the icon and the label come from the same pair.
        val resources = status.statusResources(error)
        FooterIcon(resources, status)
        // weight(1f) lets the label take all the width left after the icon, separator and time,
        // which pushes those last two to the right edge.
        FooterText(Modifier.weight(1f), resources.first, status)
        FooterText(text = stringResource(R.string.smi_misc_separator), status = status)
        FooterText(text = DateUtils.timestampToTimeFormat(timestamp), status = status)
    }
}

@Composable
private fun FooterIcon(resources: Pair<String, Painter>, status: ConversationEntryStatus) {
    // Only the Error status gets the circular background and the foreground tint.
    // PreconditionFailedError still shows the failed icon from errorResources, but tinted like a
    // normal status.
    val isError = status == ConversationEntryStatus.Error
    Icon(
        painter = resources.second,
        contentDescription = null,
        modifier = if (isError) {
            // For Error, status.color is colorScheme.error, so the glyph is drawn in
            // iconForeground on an error-coloured circle.
            Modifier.background(color = status.color, shape = CircleShape)
        } else {
            Modifier
        },
        tint = if (isError) {
            MaterialTheme.branding.common.iconForeground
        } else {
            MaterialTheme.branding.chatFeed.timestamp
        }
    )
}

@Composable
private fun FooterText(
    modifier: Modifier = Modifier,
    text: String,
    status: ConversationEntryStatus
) {
    Text(
        text = text,
        modifier = modifier,
        color = status.color,
        textAlign = TextAlign.Justify,
        style = status.style
    )
}

/**
 * Only Error maps to the theme error colour; every other status, PreconditionFailedError included,
 * uses the chat feed timestamp colour. Both the texts and the icon background read this value.
 */
private val ConversationEntryStatus.color: Color
    @Composable get() = when (this) {
        ConversationEntryStatus.Error -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.branding.chatFeed.timestamp

    }

/**
 * Every status shares the bodySmall style, and only the font weight differs: SemiBold for Error
 * and Normal otherwise.
 */
private val ConversationEntryStatus.style: TextStyle
    @Composable get() = MaterialTheme.typography.bodySmall
        .copy(fontWeight = when (this) {
            ConversationEntryStatus.Error -> FontWeight.SemiBold
            else -> FontWeight.Normal
        })

/**
 * This when has no else branch, so it must list every ConversationEntryStatus value, and a new
 * status will not compile until it gets a case here. Delivered reuses the Sent icon, so those two
 * statuses differ only in their label.
 */
@Composable
private fun ConversationEntryStatus.statusResources(e: NetworkError?): Pair<String, Painter> {
    return when (this) {
        ConversationEntryStatus.Sending ->
            stringResource(id = R.string.smi_delivery_status_sending) to SMIIcons.StatusSending
        ConversationEntryStatus.Sent ->
            stringResource(id = R.string.smi_delivery_status_sent) to SMIIcons.StatusSent
        ConversationEntryStatus.Delivered ->
            stringResource(id = R.string.smi_delivery_status_delivered) to SMIIcons.StatusSent
        ConversationEntryStatus.Read ->
            stringResource(id = R.string.smi_delivery_status_read) to SMIIcons.StatusRead
        ConversationEntryStatus.Error,
        ConversationEntryStatus.PreconditionFailedError ->
            e.errorResources
    }
}

/**
 * The receiver is nullable, so a null error falls through to the else branch and gets the generic
 * error string. The icon is StatusFailed whatever the text.
 */
private val NetworkError?.errorResources: Pair<String, Painter>
    @Composable get() {
        val text = when (this) {
            is NetworkError.FileSizeLimitError -> {
                // The unit is appended with no space. For example, a fileSizeLimit of 20 becomes
                // 20 followed by the megabyte unit string, and that value is then substituted into
                // the file-size-exceeded message.
                val sizeLimit = "${fileSizeLimit}${stringResource(id = R.string.smi_file_size_megabyte)}"
                stringResource(R.string.smi_file_size_exceeded, sizeLimit)
            }

            is NetworkError.PreconditionFailedError -> {
                // A PreconditionFailedError network error is labelled with the unsupported media
                // type string, not a precondition message.
                stringResource(R.string.smi_delivery_status_error_unsupportedMediaType)
            }

            is NetworkError.UnsupportedFileTypeError -> {
                stringResource(R.string.smi_file_format_unsupported)
            }

            is NetworkError.ExpectationFailedError -> {
                stringResource(R.string.smi_delivery_status_error_additional_information_required)
            }

            else -> stringResource(R.string.smi_delivery_status_error)
        }
        return text to SMIIcons.StatusFailed
    }

/**
 * Each preview uses the current time as its timestamp, so the time shown changes between renders.
 */
@Preview
@Composable
private fun OutboundFooterSendingPreview() {
    SMITheme {
        OutboundFooter(
            status = ConversationEntryStatus.Sending,
            timestamp = System.currentTimeMillis(),
            error = null
        )
    }
}

@Preview
@Composable
private fun OutboundFooterSentPreview() {
    SMITheme {
        OutboundFooter(
            status = ConversationEntryStatus.Sent,
            timestamp = System.currentTimeMillis(),
            error = null
        )
    }
}

@Preview
@Composable
private fun OutboundFooterDeliveredPreview() {
    SMITheme {
        OutboundFooter(
            status = ConversationEntryStatus.Delivered,
            timestamp = System.currentTimeMillis(),
            error = null
        )
    }
}

@Preview
@Composable
private fun OutboundFooterReadPreview() {
    SMITheme {
        OutboundFooter(
            status = ConversationEntryStatus.Read,
            timestamp = System.currentTimeMillis(),
            error = null
        )
    }
}

@Preview
@Composable
private fun OutboundFooterErrorPreview() {
    SMITheme {
        OutboundFooter(
            status = ConversationEntryStatus.Error,
            timestamp = System.currentTimeMillis(),
            error = NetworkError.GeneralError(null, null)
        )
    }
}

/**
 * A limit of 20 exercises the file-size branch of errorResources and shows its formatted size
 * text.
 */
@Preview
@Composable
private fun OutboundFooterErrorSizePreview() {
    SMITheme {
        OutboundFooter(
            status = ConversationEntryStatus.Error,
            timestamp = System.currentTimeMillis(),
            error = NetworkError.FileSizeLimitError(null, null, 20)
        )
    }
}
