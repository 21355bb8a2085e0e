package com.salesforce.android.smi.ui.internal.screens.chatfeed

import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry

/**
 * No-op callback that accepts an entry and does nothing with it.
 */
private val ChatFeedScreenPreviewCallback2: (ChatFeedEntry.RealEntry) -> Unit = {}
