/*
 * Holds a replaying shared flow that subscribers read through flow, while producers push events
 * through sendEvent without suspending.
 */
package com.salesforce.android.smi.core.internal.util

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal abstract class AbstractEventFlow<T>(replay: Int = 1, onBufferOverflow: BufferOverflow = BufferOverflow.DROP_OLDEST) {
    private val _eventFlow = MutableSharedFlow<T>(replay = replay, onBufferOverflow = onBufferOverflow)
    val flow = _eventFlow.asSharedFlow()

    fun sendEvent(event: T): Boolean {
        // Under the default DROP_OLDEST policy a full buffer evicts its oldest event, so tryEmit
        // succeeds instead of returning false.
        return _eventFlow.tryEmit(event)
    }
}
