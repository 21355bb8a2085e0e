/*
 * Shows or hides the status and navigation bars for a view hosted in a Compose dialog window, and
 * sets that window's dim amount. When the view is in any other window, both calls do nothing.
 */
package com.salesforce.android.smi.ui.internal.common.domain.extensions

import android.view.View
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal fun View.showSystemUI() = toggleSystemUI(isVisible = true)

internal fun View.hideSystemUI(dimAmount: Float = 1.0f) = toggleSystemUI(isVisible = false, dimAmount)

private fun View.toggleSystemUI(isVisible: Boolean, dimAmount: Float = 1.0f) = dimAmount.let {
    // Only a DialogWindowProvider parent yields a window; with any other parent the controller
    // stays null, so the apply block is skipped.
    val window = (this.parent as? DialogWindowProvider)?.window
    window?.setDimAmount(it)
    if (window != null) {
        WindowCompat.getInsetsController(window, window.decorView)
    } else {
        null
    }
}?.apply {
    when (isVisible) {
        true -> {
            show(WindowInsetsCompat.Type.statusBars())
            show(WindowInsetsCompat.Type.navigationBars())
        }
        false -> {
            hide(WindowInsetsCompat.Type.statusBars())
            hide(WindowInsetsCompat.Type.navigationBars())
        }
    }
    // After hiding, a swipe brings the bars back only briefly.
    systemBarsBehavior = when (isVisible) {
        true -> WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
        false -> WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
