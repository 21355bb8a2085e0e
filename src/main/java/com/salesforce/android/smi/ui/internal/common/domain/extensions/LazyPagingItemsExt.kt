package com.salesforce.android.smi.ui.internal.common.domain.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import kotlinx.coroutines.flow.Flow

/**
 * Collects the feed like the paging library does and reports each new snapshot of the loaded
 * rows to [onUpdate].
 */
@Composable
internal fun Flow<PagingData<ChatFeedEntry>>.collectAsLazyPagingItems(
    onUpdate: (ItemSnapshotList<ChatFeedEntry>) -> Unit,
): LazyPagingItems<ChatFeedEntry> {
    val items = collectAsLazyPagingItems()
    val snapshot = items.itemSnapshotList
    LaunchedEffect(snapshot) { onUpdate(snapshot) }
    return items
}

/**
 * The first entry at or after [index] (older in the feed), when it is inbound and not read yet.
 * Rows the feed added and ignored entries are skipped; peek loads no pages.
 */
internal fun LazyPagingItems<ChatFeedEntry>.peekUnreadOrNull(index: Int): ChatFeedEntry.RealEntry? =
    (index until itemCount).asSequence()
        .map { peek(it) }
        .firstOrNull { it is ChatFeedEntry.RealEntry && it !is ChatFeedEntry.RealEntry.IgnoredEntry }
        .let { it as? ChatFeedEntry.RealEntry }
        ?.takeIf { !it.sender.isLocal && it.status != ConversationEntryStatus.Read }

/** The position of the entry with [entryId] among the loaded rows, or null. */
internal fun LazyPagingItems<ChatFeedEntry>.findIndexByEntryId(entryId: String): Int? =
    itemSnapshotList.indexOfFirst { (it as? ChatFeedEntry.RealEntry)?.entryId == entryId }.takeIf { it >= 0 }
