package com.salesforce.android.smi.ui.internal.screens.chatfeed

import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination

/**
 * No-op callback that accepts a destination and never navigates anywhere.
 */
private val ChatFeedScreenPreviewCallback4: (ChatFeedDestination) -> Unit = {}
