package com.salesforce.android.smi.ui.internal.common.domain

import com.salesforce.android.smi.core.events.CoreEvent
import com.salesforce.android.smi.network.internal.api.sse.ServerSentEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * Follows the event stream's connection for the offline banner. It starts Connected, so no
 * banner shows before the stream reports; a stream that is connecting keeps the last state.
 */
internal class NetworkIndicatorManager(events: Flow<CoreEvent>, scope: CoroutineScope) {
    enum class NetworkIndicatorState {
        Connected,
        Disconnected,
    }

    val networkIndicatorState: StateFlow<NetworkIndicatorState> = events
        .filterIsInstance<CoreEvent.Connection>()
        .mapNotNull { toNetworkIndicatorState(it.event) }
        .stateIn(scope, SharingStarted.Eagerly, NetworkIndicatorState.Connected)

    private fun toNetworkIndicatorState(connection: ServerSentEvent.Connection): NetworkIndicatorState? = when (connection) {
        ServerSentEvent.Connection.Open -> NetworkIndicatorState.Connected
        ServerSentEvent.Connection.Closed -> NetworkIndicatorState.Disconnected
        ServerSentEvent.Connection.Connecting -> null
    }
}
