package com.salesforce.android.smi.ui.internal.screens.chatfeed

/**
 * No-op callback that takes no arguments and has no effect.
 */
private val ChatFeedScreenPreviewCallback6: () -> Unit = {}
