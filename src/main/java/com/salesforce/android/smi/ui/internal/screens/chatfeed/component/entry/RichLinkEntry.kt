/*
 * Renders a chat-feed bubble for a shared link, with an optional image preview on top and an info
 * bar below showing the title, the URL's host and a trailing chevron. RichLinkEntry decides what
 * tapping and copying do, then passes the title, url and a width modifier to InfoBar, which lays
 * out the text beside the icon. The previews render the entry inside SMITheme with different
 * isLocal and highlight values.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.AttachmentPreview
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.defaultInboundColors
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

import java.io.File
import java.net.URL

@Suppress("LongMethod", "LongParameterList")
@Composable
internal fun RichLinkEntry(
    isLocal: Boolean,
    highlight: Boolean,
    title: String,
    url: URL?,
    image: File? = null,
    onRetry: (() -> Unit)? = null,
) {
    // Read during composition so the click lambda can capture it; it is invoked only when the
    // bubble is tapped.
    val uriHandler = LocalUriHandler.current
    // Without an image the text gets only the SMIDimens.Size.dp128 minimum width, so short titles
    // still give a sizable bubble; with an image the text fills the width the preview already
    // occupies.
    val width = if (image == null) {
        Modifier.widthIn(min = SMIDimens.Size.dp128)
    } else {
        Modifier.fillMaxWidth()
    }
    // onClick prefers onRetry, so a retry handler overrides opening the link; with neither onRetry
    // nor url the bubble gets no click action. Copying yields the URL string, or the title when
    // url is null. Zero content padding lets the preview touch the bubble edges while InfoBar adds
    // its own padding.
    MessageBubble(
        isLocal = isLocal,
        highlight = highlight,
        colors = defaultInboundColors(),
        contentPadding = PaddingValues(SMIDimens.zero),
        onClick = onRetry ?: url?.let { { uriHandler.openUri(it.toString()) } },
        onCopy = url?.toString() ?: title,
        content = {
            Column(
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The preview spans the full width and its height is clamped between the dp64 and
                // dp256 sizes.
                if (image != null) {
                    AttachmentPreview(
                        modifier = Modifier
                            .fillMaxWidth()
                            .sizeIn(
                                minHeight = SMIDimens.Size.dp64,
                                maxHeight = SMIDimens.Size.dp256,
                            ),
                        file = image,
                    )
                }
                // The width modifier is applied to each Text inside InfoBar, not to its outer Box.
                InfoBar(modifier = width, title = title, url = url)
            }
        },
    )
}

/**
 * The modifier parameter goes to the two Text calls only; the root Box always uses its own fixed
 * padding.
 */
@Composable
private fun InfoBar(modifier: Modifier = Modifier, title: String, url: URL?) {
    // CenterEnd puts the chevron at the end, vertically centered, in the same Box as the text
    // column.
    Box(modifier = Modifier.padding(SMIDimens.Padding.dp12), contentAlignment = Alignment.CenterEnd) {
        // The end padding equals the gap plus the icon size, reserving room so the text never runs
        // under the chevron drawn on top of it.
        Column(
            verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(end = SMIDimens.Padding.dp8 + SMIDimens.Icon.dp20),
        ) {
            Text(
                text = title,
                color = MaterialTheme.branding.chatFeed.receivedBubbleText,
                style = MaterialTheme.typography.bodyMedium,
                modifier = modifier,
            )
            if (url != null) {
                Text(
                    text = url.host,
                    color = MaterialTheme.branding.chatFeed.receivedBubbleText,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = modifier,
                )
            }
        }
        // contentDescription is null because the icon is decorative, and the surrounding bubble
        // handles the click.
        Icon(
            painter = SMIIcons.ChevronEnd,
            contentDescription = null,
            modifier = Modifier.size(SMIDimens.Icon.dp20),
            tint = MaterialTheme.branding.common.iconBackgroundSecondary,
        )
    }
}

// region ======================================== Previews ======================================== //

@Composable
@Preview(device = Devices.PIXEL_5)
private fun RichLinkEntryInboundPreview() {
    SMITheme {
        // Inbound case with no image, so InfoBar takes the minimum-width modifier.
        RichLinkEntry(
            isLocal = false,
            highlight = false,
            title = "Title",
            url = URL("https://www.google.com/"),
        )
    }
}

@Composable
@Preview(device = Devices.PIXEL_5)
private fun RichLinkEntryOutboundPreview() {
    SMITheme {
        // Same content as the inbound preview with isLocal set to true.
        RichLinkEntry(
            isLocal = true,
            highlight = false,
            title = "Title",
            url = URL("https://www.google.com/"),
        )
    }
}

@Composable
@Preview(device = Devices.PIXEL_5)
private fun RichLinkEntryOutboundImagePreview() {
    SMITheme {
        // Highlighted outbound bubble; with image null it also takes the minimum-width path and
        // shows no preview.
        RichLinkEntry(
            isLocal = true,
            highlight = true,
            title = "Title",
            url = URL("https://www.google.com/"),
            image = null,
        )
    }
}

// endregion
