/*
 * Lets a Compose DisposableEffect detach a lifecycle observer: disposing the effect removes the
 * given observer from the owner's lifecycle.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class EventStreamDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
