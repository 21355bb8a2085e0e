package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble

/**
 * A text message in a bubble of its side; its text can be copied.
 */
@Composable
internal fun TextEntry(
    isOutboundEntry: Boolean,
    isHighlight: Boolean,
    text: String,
    onClick: (() -> Unit)? = null,
) {
    MessageBubble(
        isLocal = isOutboundEntry,
        onCopy = text,
        onClick = onClick,
        highlight = isHighlight,
    ) {
        Text(text = text, style = MaterialTheme.typography.bodyLarge)
    }
}
