/*
 * Draws the outbound card that stands for the pre-chat answers the user submitted, built on the
 * shared MessageBubble with a leading icon and a fixed title.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons

/**
 * The user's submitted pre-chat answers as one outbound card; a tap opens them.
 */
@Composable
internal fun PreChatBubbleEntry(onClick: () -> Unit) {
    // isLocal = true puts the card on the user's side, and onCopy = null leaves nothing to copy.
    // The icon has no content description because the title text already names the card.
    MessageBubble(
        isLocal = true,
        leadingContent = { Icon(painter = SMIIcons.PreChatCard, contentDescription = null) },
        contentSpacedBy = SMIDimens.Padding.dp8,
        onCopy = null,
        onClick = onClick,
    ) {
        Text(text = stringResource(R.string.smi_pre_chat_submission_review_title), style = MaterialTheme.typography.bodyMedium)
    }
}
