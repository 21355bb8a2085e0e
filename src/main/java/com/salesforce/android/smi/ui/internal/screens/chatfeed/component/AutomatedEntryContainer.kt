/*
 * Renders an automated feed entry, choosing the view by payload first and then by message content.
 * Each participant change gets its own row in a column, and a routing result gets its own entry. A
 * text message shows its text. A web view fills each {key} in its url with that parameter's value,
 * so a url of a/{id} with id set to 7 becomes a/7. The web view starts open only when the entry is
 * the one named by openToEntryId. A url that cannot be turned into a URL, or any other content,
 * shows an inbound unknown entry.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.internal.util.safeToURI
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.extensions.messageContent
import com.salesforce.android.smi.ui.internal.common.domain.extensions.roleType
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.ParticipantChangedEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.SystemMessageRoutingResultEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.SystemMessageTextEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.SystemMessageWebViewEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.UnknownEntry

/**
 * A system event of the conversation: participants joining or leaving, a routing result, or a
 * message sent by the system (text or a web view, whose {key} placeholders take its parameters).
 */
@Composable
internal fun AutomatedEntryContainer(entry: ChatFeedEntry.RealEntry.AutomatedEntry, openToEntryId: String?) {
    when (val payload = entry.payload) {
        is EntryPayload.ParticipantChangedPayload -> Column {
            // A payload with several changes gives several rows, all with the entry's timestamp.
            payload.entries.forEach { change ->
                val participant = change.participant
                // Uses the first name present, in order: the change's display name, the
                // participant's display name, the role, then the subject. With no display names
                // and the role Agent, the row shows Agent.
                val name = change.displayName ?: participant.displayName ?: participant.role ?: participant.subject
                ParticipantChangedEntry(entry.timestamp, name, participant.roleType, change.operation)
            }
        }
        is EntryPayload.RoutingResultPayload -> SystemMessageRoutingResultEntry(payload, entry.timestamp)
        else -> when (val content = entry.messageContent) {
            is StaticContentFormat.TextFormat -> SystemMessageTextEntry(content.text)
            is StaticContentFormat.WebViewFormat -> content.parameters.entries
                .fold(content.url) { url, (key, value) -> url.replace("{$key}", value) }
                .safeToURI()?.toURL()
                ?.let { SystemMessageWebViewEntry(entry.entryId == openToEntryId, content.title.title, it) }
                ?: UnknownEntry(isOutboundEntry = false)
            else -> UnknownEntry(isOutboundEntry = false)
        }
    }
}
