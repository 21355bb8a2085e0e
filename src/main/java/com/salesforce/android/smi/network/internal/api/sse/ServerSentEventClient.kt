/*
 * Turns the listener callbacks of the RestClient event stream into a cold flow: each collection
 * opens its own stream, sends Connecting first, and maps callbacks to events.
 */
package com.salesforce.android.smi.network.internal.api.sse

import com.salesforce.android.smi.network.internal.api.rest.RestClient
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

/**
 * The server's event stream as a flow: Connecting, Open, then each pushed entry, and Closed when
 * the stream ends or fails (the flow ends there). Cancelling the collection closes the stream.
 */
internal class ServerSentEventClient(private val restClient: RestClient) {
    fun events(): Flow<ServerSentEvent> = callbackFlow {
        send(ServerSentEvent.Connection.Connecting)
        // Callbacks arrive on OkHttp's threads, so they use the non-suspending trySend; the
        // unlimited buffer keeps those sends from failing for lack of space.
        val eventSource = restClient.openEventStream(object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                trySend(ServerSentEvent.Connection.Open)
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // Data that does not parse as an entry is dropped, and the stream stays open.
                runCatching { restClient.readEntry(data) }.onSuccess { trySend(ServerSentEvent.Entry(it)) }
            }

            override fun onClosed(eventSource: EventSource) {
                trySend(ServerSentEvent.Connection.Closed)
                // Closing the channel after sending Closed ends the flow once buffered events are
                // delivered, and lets awaitClose cancel the source.
                channel.close()
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                trySend(ServerSentEvent.Connection.Closed)
                channel.close()
            }
        })
        awaitClose { eventSource.cancel() }
    }.buffer(Channel.UNLIMITED)
}
