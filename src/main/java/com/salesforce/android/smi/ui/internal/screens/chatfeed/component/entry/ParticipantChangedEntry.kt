/*
 * Shows a chat-feed line saying that a participant joined or left. It passes the timestamp to
 * DateBreakEntry and gives it, as leading content, a row holding the participant's avatar and a
 * status text. Two previews render the entry inside SMITheme, one for each operation.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.event.ParticipantChangedOperation
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.component.ParticipantAvatar
import com.salesforce.android.smi.ui.internal.common.domain.extensions.ParticipantRoleType
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
internal fun ParticipantChangedEntry(
    timestamp: Long,
    name: String,
    roleType: ParticipantRoleType,
    operation: ParticipantChangedOperation
) {
    DateBreakEntry(
        timestamp,
        false,
        leadingContent = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The avatar takes the same name and role as the text, and Arrangement.spacedBy
                // puts SMIDimens.Padding.dp8 between it and the text.
                ParticipantAvatar(name = name, roleType = roleType, size = SMIDimens.Icon.dp20)
                // Only Add picks the "joined" string; Remove and any other operation fall to
                // "left". Both strings take the name as their format argument.
                val text = when (operation) {
                    ParticipantChangedOperation.Add -> stringResource(R.string.smi_participant_changed_joined, name)
                    else -> stringResource(R.string.smi_participant_changed_left, name)
                }
                // The colour is the branding chat separator colour with its alpha replaced by
                // SMIDimens.Alpha.default.
                Text(
                    text = text,
                    color = MaterialTheme.branding.chatFeed.chatSeparator.copy(alpha = SMIDimens.Alpha.default),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    )
}

@Preview
@Composable
private fun ParticipantChangedEntryPreview() {
    SMITheme {
        // The timestamp is the current time, so the date shown follows the moment the preview
        // renders.
        ParticipantChangedEntry(
            timestamp = System.currentTimeMillis(),
            name = "Foo",
            roleType = ParticipantRoleType.Agent,
            operation = ParticipantChangedOperation.Add
        )
    }
}

@Preview
@Composable
private fun ParticipantChangedEntrySinglePreview() {
    SMITheme {
        // Pairs an EndUser role with Remove to show the "left" text.
        ParticipantChangedEntry(
            timestamp = System.currentTimeMillis(),
            name = "Foo",
            roleType = ParticipantRoleType.EndUser,
            operation = ParticipantChangedOperation.Remove
        )
    }
}
