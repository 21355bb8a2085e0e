package com.salesforce.android.smi.ui.internal.screens.options.components

import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry

/**
 * Content type lambda for a list of [ChatFeedEntry.RealEntry] search results
 */
internal class SearchResultContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<ChatFeedEntry.RealEntry>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the lookup throws. The lambda may return null for an
     * entry.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
