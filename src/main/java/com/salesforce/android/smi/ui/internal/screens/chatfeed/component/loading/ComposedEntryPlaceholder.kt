/*
 * Renders a shimmering loading skeleton shaped like one chat entry, for use while real messages
 * are not yet available. The public composable feeds a container with three placeholder slots: a
 * circular avatar, a short pill-shaped footer and a message bubble, each drawn through the shimmer
 * background with colours from the branding loading palette.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.loading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.salesforce.android.smi.ui.internal.animation.shimmerBackground
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.ComposedMessageContainer
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubblePlaceholder
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding
import kotlin.random.Random

/**
 * The side defaults to a random pick evaluated on every call that omits it, so a caller that wants
 * a stable layout across recompositions must pass it explicitly.
 */
@Composable
internal fun ComposedEntryPlaceholder(
    isOutboundEntry: Boolean = Random.nextBoolean(),
    width: Dp = SMIDimens.Size.dp256,
    height: Dp = SMIDimens.Size.dp48
) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4)
    ) {
        // The bubble receives the same flag as the container, so its shape and colour match the
        // side the entry is laid out on.
        ComposedMessageContainer(
            showFooter = true,
            isOutboundEntry = isOutboundEntry,
            avatar = { AvatarPlaceholder() },
            footer = { FooterPlaceholder() },
            content = {
                MessageBubblePlaceholder(
                    isLocal = isOutboundEntry,
                    width = width,
                    height = height
                )
            }
        )
    }
}

@Composable
private fun AvatarPlaceholder() {
    // Spacer draws nothing itself; the shimmer modifier supplies all visible content inside the
    // fixed 32 dp circle.
    Spacer(
        modifier = Modifier
            .size(SMIDimens.Icon.dp32)
            .shimmerBackground(
                MaterialTheme.branding.loading.avatar,
                CircleShape
            )
    )
}

@Composable
private fun FooterPlaceholder() {
    // The footer is a 48 by 12 dp strip with rounded ends.
    Spacer(
        modifier = Modifier
            .size(width = SMIDimens.Size.dp48, height = SMIDimens.Size.dp12)
            .shimmerBackground(
                MaterialTheme.branding.loading.textPlaceholder,
                RoundedCornerShape(SMIDimens.Radius.dp16)
            )
    )
}

/**
 * Both previews fix the side, since the random default would make preview output vary between
 * renders.
 */
@Preview
@Composable
private fun ComposedEntryContainerPlaceholderLocalPreview() {
    SMITheme {
        ComposedEntryPlaceholder(isOutboundEntry = true)
    }
}

@Preview
@Composable
private fun ComposedEntryContainerPlaceholderRemotePreview() {
    SMITheme {
        ComposedEntryPlaceholder(isOutboundEntry = false)
    }
}
