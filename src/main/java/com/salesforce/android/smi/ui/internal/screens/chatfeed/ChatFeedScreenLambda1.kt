package com.salesforce.android.smi.ui.internal.screens.chatfeed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.loading.LoadingFeedPlaceholder

/**
 * Animated content that shows only the loading placeholder.
 */
private val ChatFeedScreenLambda1: @Composable (AnimatedVisibilityScope.() -> Unit) = {
    LoadingFeedPlaceholder()
}
