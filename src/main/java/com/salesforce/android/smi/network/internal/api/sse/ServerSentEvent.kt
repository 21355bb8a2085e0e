package com.salesforce.android.smi.network.internal.api.sse

import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry

/**
 * What the server-sent event stream reports: its connection changes and the entries it carries.
 */
sealed class ServerSentEvent {
    /** The stream's connection changed: Open once the server answers, Closed when it ends or fails. */
    sealed class Connection : ServerSentEvent() {
        object Connecting : Connection()
        object Open : Connection()
        object Closed : Connection()
    }

    /** An entry the server pushed: a message, a receipt, a typing indicator or a routing event. */
    data class Entry(val conversationEntry: ConversationEntry) : ServerSentEvent()
}
