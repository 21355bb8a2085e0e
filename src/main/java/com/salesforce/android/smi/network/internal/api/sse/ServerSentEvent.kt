package com.salesforce.android.smi.network.internal.api.sse

/**
 * What the server-sent event stream reports besides the entries it carries.
 */
sealed class ServerSentEvent {
    /** The stream's connection changed: Open once the server answers, Closed when it ends or fails. */
    sealed class Connection : ServerSentEvent() {
        object Connecting : Connection()
        object Open : Connection()
        object Closed : Connection()
    }
}
