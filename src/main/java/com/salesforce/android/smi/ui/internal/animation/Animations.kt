/*
 * Slide transitions for screens that enter from or leave to the right edge.
 */
package com.salesforce.android.smi.ui.internal.animation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally

/**
 * Screen transitions; durations are in milliseconds.
 */
internal object Animations {
    /**
     * The offset lambda returns the full width, so the screen starts one whole width to the right
     * and slides into place.
     */
    fun enterFromRight(duration: Int): EnterTransition =
        slideInHorizontally(animationSpec = tween(duration)) { fullWidth -> fullWidth }

    fun exitToRight(duration: Int): ExitTransition =
        slideOutHorizontally(animationSpec = tween(duration)) { fullWidth -> fullWidth }
}
