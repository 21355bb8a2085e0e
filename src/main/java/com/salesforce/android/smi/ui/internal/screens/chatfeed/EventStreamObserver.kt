/*
 * Runs start on ON_START and stop on ON_STOP, then forwards every event, including those two, to
 * the optional emit callback; other events only reach emit.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class EventStreamObserver(
    private val start: () -> Unit,
    private val stop: () -> Unit,
    private val emit: ((Lifecycle.Event) -> Unit)?,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> start()
            Lifecycle.Event.ON_STOP -> stop()
            else -> Unit
        }

        emit?.invoke(event)
    }
}
