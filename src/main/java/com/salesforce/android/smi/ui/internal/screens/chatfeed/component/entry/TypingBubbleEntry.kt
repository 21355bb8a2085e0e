/*
 * Shows the typing indicator in the feed. It takes one participant from the indicator's list,
 * resolves a name for them, and renders their avatar next to an inbound bubble holding animated
 * dots. The whole row is one accessibility node whose description is the localized typing message
 * with that name.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.component.ParticipantAvatar
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.extensions.displayName
import com.salesforce.android.smi.ui.internal.common.domain.extensions.roleType
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.AnimatedEllipsis
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.theme.SMIDimens

/**
 * The avatar of the participant who started typing last, beside a bubble of animated dots.
 */
@Composable
internal fun TypingBubbleEntry(typingIndicator: ChatFeedEntry.RealEntry.TypingIndicator) {
    // last() throws NoSuchElementException on an empty list, so the indicator must carry at least
    // one participant.
    val participant = typingIndicator.participants.last()
    // The participant's own display name wins; only when it is null is the indicator's displayName
    // used.
    val name = participant.displayName ?: typingIndicator.displayName
    val description = stringResource(R.string.smi_typing_indicator_accessibility, name)
    // Merging descendants and setting contentDescription makes screen readers announce the
    // sentence instead of the avatar and the dots.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) { contentDescription = description },
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8),
        verticalAlignment = Alignment.Bottom,
    ) {
        ParticipantAvatar(name, participant.roleType)
        // isLocal = false puts the bubble on the inbound side, and onCopy = null because the dots
        // have no text to copy.
        MessageBubble(isLocal = false, onCopy = null) {
            AnimatedEllipsis()
        }
    }
}
