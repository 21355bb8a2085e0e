package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * A bubble with an error icon, in place of an entry the feed can't show.
 */
@Composable
internal fun UnknownEntry(isOutboundEntry: Boolean) {
    // Nothing is offered for copying. The icon carries the localized accessibility text, so screen
    // readers still announce the entry, and its circular background uses a chat feed branding
    // colour.
    MessageBubble(isLocal = isOutboundEntry, onCopy = null) {
        Icon(
            painter = SMIIcons.Error,
            contentDescription = stringResource(R.string.smi_unknown_entry_accessibility),
            modifier = Modifier.background(MaterialTheme.branding.chatFeed.unknownEntryErrorIconBackground, CircleShape),
        )
    }
}
