/*
 * Shows a floating chat-feed button only when the user has scrolled back and the badge state is
 * not None. NotificationBadge decides visibility and picks the inner content: an animated ellipsis
 * for Typing or a "new messages" label for Message. NotificationBadgeContainer draws the padded,
 * outlined, branded button, with a chevron-down icon followed by that content in a row. Clicks go
 * straight to the caller's onClick, and the two previews render each state inside SMITheme.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.AnimatedEllipsis
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.defaultInboundColors
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
internal fun NotificationBadge(
    isScrolledBack: Boolean,
    notificationBadgeState: NotificationBadgeState,
    onClick: () -> Unit,
) {
    // Both conditions must hold: Typing while not scrolled back, or scrolled back with None, draws
    // nothing.
    NotificationBadgeContainer(
        isVisible = isScrolledBack && notificationBadgeState != NotificationBadgeState.None,
        onClick = onClick,
    ) {
        // Any state other than Typing or Message leaves the button with only the chevron icon.
        when (notificationBadgeState) {
            NotificationBadgeState.Typing -> AnimatedEllipsis()
            NotificationBadgeState.Message -> Text(text = stringResource(id = R.string.smi_feed_new_messages))
            else -> { // No-op
            }
        }
    }
}

@Composable
private fun NotificationBadgeContainer(
    isVisible: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // When false, nothing is composed, so no padding or empty space remains in the layout.
    if (isVisible) {
        Box(
            modifier = Modifier.padding(SMIDimens.Padding.dp8),
            contentAlignment = Alignment.TopStart
        ) {
            val colors = defaultInboundColors(
                contentColor = MaterialTheme.branding.common.iconBackgroundSecondary,
            )

            Button(
                onClick = onClick,
                modifier = Modifier.sizeIn(minWidth = SMIDimens.Size.dp64, minHeight = SMIDimens.Size.dp48),
                colors = colors.asButtonColors,
                border = BorderStroke(width = SMIDimens.Stroke.dp1, color = colors.containerOutlineColor)
            ) {
                // The icon and content sit 8 dp apart, and the pair is centered horizontally
                // inside the button.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = SMIIcons.ChevronDown,
                        contentDescription = stringResource(
                            id = R.string.smi_feed_new_messages_button_accessibility
                        ),
                        tint = MaterialTheme.branding.common.iconBackgroundSecondary
                    )
                    content()
                }
            }
        }
    }
}

/**
 * isScrolledBack is true so the badge actually renders in the preview.
 */
@Composable
private fun NotificationBadgePreview() {
    SMITheme {
        NotificationBadge(
            isScrolledBack = true,
            notificationBadgeState = NotificationBadgeState.Message,
            onClick = {},
        )
    }
}

@Composable
private fun NotificationBadgeTypingPreview() {
    SMITheme {
        NotificationBadge(
            isScrolledBack = true,
            notificationBadgeState = NotificationBadgeState.Typing,
            onClick = {},
        )
    }
}
