package com.salesforce.android.smi.ui.internal.screens.options.components

import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry

/**
 * Key lambda for a list of [ChatFeedEntry.RealEntry] search results
 */
internal class SearchResultKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<ChatFeedEntry.RealEntry>
) : (Int) -> Any {
    /**
     * The key is computed from the entry, not the index, so it stays with that entry if the list
     * order changes. The index must lie within items.
     */
    override fun invoke(index: Int) = key(items[index])
}
