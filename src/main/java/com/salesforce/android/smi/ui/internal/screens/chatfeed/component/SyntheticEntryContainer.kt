/*
 * Draws chat-feed entries that have no message of their own: a pre-chat bubble or a date break.
 * SyntheticEntryContainer hands the entry to RenderEntryType, which picks the content by synthetic
 * entry type and draws it inside the container lambda it is given. Any other synthetic type draws
 * nothing. The two previews render one entry of each type inside SMITheme.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry.SyntheticEntry.SyntheticEntryType
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination.PreChat.PreChatMode
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.DateBreakEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.PreChatBubbleEntry
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import kotlinx.datetime.Clock

@Composable
internal fun SyntheticEntryContainer(
    entry: ChatFeedEntry.SyntheticEntry,
    onNavigate: (ChatFeedDestination) -> Unit,
) {
    // The container here only calls the content, so it adds no wrapper around the chosen entry.
    RenderEntryType(
        entry = entry,
        onNavigate = onNavigate,
    ) { content -> content() }
}

@Composable
private fun RenderEntryType(
    entry: ChatFeedEntry.SyntheticEntry,
    onNavigate: (ChatFeedDestination) -> Unit,
    container: @Composable (@Composable () -> Unit) -> Unit,
) {
    when (entry.syntheticEntryType) {
        SyntheticEntryType.PreChat -> {
            container {
                // remember keyed on onNavigate keeps one click lambda across recompositions,
                // creating a new one only when a different onNavigate is passed; the click
                // navigates to pre-chat in submission-receipt mode.
                PreChatBubbleEntry(
                    remember(onNavigate) { { onNavigate(ChatFeedDestination.PreChat(PreChatMode.SubmissionReceipt)) } }
                )
            }
        }
        SyntheticEntryType.DateBreak -> {
            // The timestamp is passed through unchanged, in epoch milliseconds as the previews
            // build it.
            container { DateBreakEntry(entry.timestamp) }
        }
        else -> {}
    }
}

@Preview
@Composable
private fun SyntheticDateBreakPreview() {
    SMITheme {
        // No-op navigation keeps the preview free of side effects.
        SyntheticEntryContainer(
            entry =
                ChatFeedEntry.SyntheticEntry(
                    syntheticEntryType = SyntheticEntryType.DateBreak,
                    timestamp = Clock.System.now().toEpochMilliseconds(),
                ),
            onNavigate = {},
        )
    }
}

@Preview
@Composable
private fun SyntheticPreChatPreview() {
    SMITheme {
        SyntheticEntryContainer(
            entry =
                ChatFeedEntry.SyntheticEntry(
                    syntheticEntryType = SyntheticEntryType.PreChat,
                    timestamp = Clock.System.now().toEpochMilliseconds(),
                ),
            onNavigate = {},
        )
    }
}
