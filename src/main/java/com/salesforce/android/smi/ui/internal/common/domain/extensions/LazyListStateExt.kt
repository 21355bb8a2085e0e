/*
 * Scroll helpers for a chat feed list that treat item 0 as the bottom. They can jump to an entry
 * or fall back to the bottom, and can scroll to the bottom only after the paging refresh has
 * settled. They also report whether the user has scrolled back at least five fully visible items.
 */
package com.salesforce.android.smi.ui.internal.common.domain.extensions

import androidx.compose.foundation.lazy.LazyListState
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry

private const val SCROLLED_BACK_THRESHOLD = 5

internal suspend fun LazyListState.scrollToBottom() {
    // When it cannot scroll backward the list is already at item 0, so no scroll is issued.
    if (canScrollBackward) {
        scrollToItem(0)
    }
}

internal suspend fun LazyListState.scrollToEntryId(entryId: String?, pagingItems: LazyPagingItems<ChatFeedEntry>) {
    val index = entryId?.let { pagingItems.findIndexByEntryId(it) }
    // A null entryId or an entry not found both end in a scroll to the bottom.
    index?.let { scrollToItem(index) } ?: scrollToBottom()
}

internal suspend fun LazyListState.scrollToBottom(
    pagingItems: LazyPagingItems<ChatFeedEntry>,
    predicate: () -> Boolean
) {
    // Scrolling is skipped while the source refresh is loading or has failed, since only
    // NotLoading counts as loaded.
    val isLoaded = pagingItems.loadState.source.refresh is LoadState.NotLoading
    if (predicate() && isLoaded) {
        scrollToBottom()
    }
}

/**
 * For example, index 5 counts as scrolled back and index 4 does not.
 */
internal val LazyListState.isScrolledBack: Boolean
    get() = firstFullyVisibleItemIndex >= SCROLLED_BACK_THRESHOLD

// A partially scrolled first item is not fully visible, so the next item counts instead.
internal val LazyListState.firstFullyVisibleItemIndex: Int
    get() {
        return when (firstVisibleItemScrollOffset == 0) {
            true -> firstVisibleItemIndex
            // Clamped to the last item, and to 0 for an empty list where the upper bound is -1;
            // index 3 with offset 20 in 10 items gives 4.
            false -> (firstVisibleItemIndex + 1)
                .coerceAtMost(layoutInfo.totalItemsCount - 1)
                .coerceAtLeast(0)
        }
    }
