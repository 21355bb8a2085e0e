package com.salesforce.android.smi.ui.internal.screens.chatfeed

import android.net.Uri

/**
 * No-op callback that ignores both the text and the URI list.
 */
private val ChatFeedScreenPreviewCallback1: (String, List<Uri>) -> Unit = { _, _ -> }
