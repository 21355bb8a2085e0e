/*
 * Draws a chat-feed entry for a form as a MessageBubble whose leading slot is a colored panel
 * holding the form icon and whose body is the title text. Whether onClick is null decides both
 * icon colors, so an entry that can't be clicked looks disabled. The title, highlight flag and
 * onClick go to the bubble unchanged.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * A message entry for a form.
 *
 * @param highlight Indicates if the message entry is highlighted.
 * @param title The title of the form.
 * @param onClick Callback for when the message entry is clicked.
 */
@Composable
internal fun FormMessageEntry(
    highlight: Boolean,
    title: String,
    onClick: (() -> Unit)?,
) {
    // A null onClick means the entry can't be opened, so the panel takes the disabled background
    // color from branding.common.
    val iconBackground = if (onClick != null) {
        MaterialTheme.branding.common.iconBackground
    } else {
        MaterialTheme.branding.common.iconDisabled
    }
    val iconForeground = if (onClick != null) {
        MaterialTheme.branding.common.iconForeground
    } else {
        // The disabled tint comes from branding.form, while the enabled tint comes from
        // branding.common.
        MaterialTheme.branding.form.formCellIconDisabled
    }
    // fillMaxHeight stretches the colored panel to the bubble's height, and the icon sits centered
    // inside it.
    val icon: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .background(iconBackground)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null, so accessibility services skip the icon and rely on the
            // title text.
            Icon(
                painter = SMIIcons.Form,
                contentDescription = null,
                modifier = Modifier.padding(SMIDimens.Padding.dp12),
                tint = iconForeground,
            )
        }
    }
    val message: @Composable () -> Unit = {
        Text(title, style = MaterialTheme.typography.bodyMedium)
    }

    // The title is also passed as onCopy, and isLocal is fixed to false for every form entry.
    MessageBubble(
        leadingContent = icon,
        content = message,
        onCopy = title,
        highlight = highlight,
        onClick = onClick,
        isLocal = false,
    )
}

@Preview
@Composable
private fun FormMessageEntryPreview() {
    SMITheme {
        // The trailing empty lambda is a non-null onClick, so the preview shows the enabled
        // colors.
        FormMessageEntry(
            highlight = false,
            title = "Message",
        ) { }
    }
}
