/*
 * Checks that NetworkIndicatorManager maps connection events from a core event flow to an
 * indicator state. It starts Connected, turns Disconnected on a closed stream and stays there
 * while reconnecting. It returns to Connected once the stream opens.
 */
package com.salesforce.android.smi.ui.internal.common.domain

import com.salesforce.android.smi.core.events.CoreEvent
import com.salesforce.android.smi.network.internal.api.sse.ServerSentEvent
import com.salesforce.android.smi.ui.internal.common.domain.NetworkIndicatorManager.NetworkIndicatorState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkIndicatorManagerTest {
    @Test
    fun followsTheStreamAndKeepsTheLastStateWhileConnecting() = runBlocking {
        val events = MutableSharedFlow<CoreEvent>()
        // Work launched in this unconfined scope runs inside the emitting call, which the
        // assertions straight after each emit rely on.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val state = NetworkIndicatorManager(events, scope).networkIndicatorState
        assertEquals(NetworkIndicatorState.Connected, state.value)
        events.emit(CoreEvent.Connection(ServerSentEvent.Connection.Closed))
        assertEquals(NetworkIndicatorState.Disconnected, state.value)
        events.emit(CoreEvent.Connection(ServerSentEvent.Connection.Connecting))
        // Connecting keeps the previous Disconnected state instead of showing a state of its own.
        assertEquals(NetworkIndicatorState.Disconnected, state.value)
        events.emit(CoreEvent.Connection(ServerSentEvent.Connection.Open))
        assertEquals(NetworkIndicatorState.Connected, state.value)
        // Cancelling the scope ends whatever the manager started in it.
        scope.cancel()
    }
}
