package com.salesforce.android.smi.ui.internal.common.domain

import androidx.paging.ItemSnapshotList

/**
 * The feed rows loaded so far; null until the feed has loaded.
 */
data class ChatFeedPagingState(val itemSnapshotList: ItemSnapshotList<ChatFeedEntry>? = null)
