/*
 * Adapts a fixed list of search-result entries into a composable item-content function that
 * renders the entry at a lazy-list index, passing along the shared selection callback.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry

/**
 * Item content lambda for a list of [ChatFeedEntry.RealEntry] search results
 */
internal class SearchResultItemContent(
    private val items: List<ChatFeedEntry.RealEntry>,
    private val selectSearchResult: (ChatFeedEntry.RealEntry) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The item scope goes unused, and the index must fall within items, because an
        // out-of-range index throws.
        SearchResultItem(
            items[index],
            selectSearchResult
        )
    }
}
