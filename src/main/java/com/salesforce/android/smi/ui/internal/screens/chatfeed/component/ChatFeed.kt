/*
 * Renders a paged chat transcript that is anchored at the bottom, with an optional typing bubble,
 * the entry rows, a date header at the top and a notification badge laid over the list. ChatFeed
 * derives scroll flags from a single LazyListState and reports the unread entry at the first fully
 * visible index whenever no scroll is in progress. It runs effects that jump to the bottom when a
 * new outbound entry arrives or when loading or typing changes, unless the user has scrolled back
 * or is viewing a chosen entry. LaunchToEntryEffect jumps to a requested entry and clears the
 * shared isOnChosenEntryState once the list is back at the bottom, which lets automatic scrolling
 * pass again.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.NetworkIndicatorManager
import com.salesforce.android.smi.ui.internal.common.domain.extensions.firstFullyVisibleItemIndex
import com.salesforce.android.smi.ui.internal.common.domain.extensions.isScrolledBack
import com.salesforce.android.smi.ui.internal.common.domain.extensions.peekUnreadOrNull
import com.salesforce.android.smi.ui.internal.common.domain.extensions.scrollToBottom
import com.salesforce.android.smi.ui.internal.common.domain.extensions.scrollToEntryId
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry.TypingBubbleEntry
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.loading.ComposedEntryPlaceholder
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme

import java.util.Date

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The receiver must be a ColumnScope because the outer Box takes weight(1f) of the space the
 * parent column has left.
 */
@Composable
internal fun ColumnScope.ChatFeed(
    openedTimestamp: Long,
    pagingItems: LazyPagingItems<ChatFeedEntry>,
    typingIndicator: ChatFeedEntry.RealEntry.TypingIndicator?,
    notificationBadgeState: NotificationBadgeState,
    networkIndicatorState: NetworkIndicatorManager.NetworkIndicatorState,
    businessHours: Boolean,
    openToEntryId: String?,
    lastOutboundEntry: ChatFeedEntry?,
    onRead: (entry: ChatFeedEntry.RealEntry) -> Unit,
    onRetry: (ChatFeedEntry.RealEntry) -> Unit,
    onNavigate: (ChatFeedDestination) -> Unit,
    onSelection: (item: OptionItem) -> Unit
) {
    // This one state is shared by the derived flags, every scroll effect, LaunchToEntryEffect and
    // the badge's click handler.
    val state = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // The derivedStateOf wrappers make readers recompose only when the derived value changes, not
    // on every scrolled pixel.
    val isScrolledBackState = remember { derivedStateOf { state.isScrolledBack } }
    val isScrollInProgressState = remember { derivedStateOf { state.isScrollInProgress } }
    val firstFullyVisibleItemIndexState = remember { derivedStateOf { state.firstFullyVisibleItemIndex } }
    // Keeps the keyId of the outbound entry already scrolled to. It survives restarts of the
    // effect below, so the same entry does not cause a second scroll.
    val scrolledToOutbound = remember { mutableStateOf<String?>(null) }
    // True from the jump to the chosen entry until the feed is back at the bottom.
    val isOnChosenEntryState = remember(openToEntryId) { mutableStateOf(openToEntryId != null) }
    // In the reversed list the last loaded item is the oldest one shown, so the header takes its
    // timestamp. With no loaded items it falls back to openedTimestamp.
    val startHeader = ChatFeedEntry.SyntheticEntry(
        ChatFeedEntry.SyntheticEntry.SyntheticEntryType.DateBreak,
        pagingItems.itemSnapshotList.items.lastOrNull()?.timestamp ?: openedTimestamp,
    )

    // This runs in composition rather than in an effect, so onRead can fire on each idle
    // recomposition that still finds an unread item at that index.
    if (isScrollInProgressState.value.not()) {
        pagingItems.peekUnreadOrNull(firstFullyVisibleItemIndexState.value)?.let { unreadItem ->
            onRead(unreadItem)
        }
    }

    LaunchedEffect(lastOutboundEntry?.keyId) {
        // Example: on first composition both values are null, so the condition holds and the feed
        // starts at the bottom. A later entry with a new keyId scrolls again.
        if (scrolledToOutbound.value == null || lastOutboundEntry?.keyId != scrolledToOutbound.value) {
            scrolledToOutbound.value = lastOutboundEntry?.keyId
            state.scrollToBottom()
        }
    }

    // Restarts when the refresh state, the newest row, the typing activity or the scrolled-back flag
    // changes. The predicate keeps a user who has scrolled back, or who is on the chosen entry, from
    // being pulled to the bottom.
    LaunchedEffect(pagingItems.loadState.source.refresh, pagingItems.itemSnapshotList.firstOrNull()?.keyId, typingIndicator?.isActive, isScrolledBackState.value) {
        // Only a refresh in the NotLoading state counts as loaded; Loading and Error both give
        // false.
        val entriesAreLoaded = pagingItems.loadState.source.refresh is LoadState.NotLoading
        state.scrollToBottom(pagingItems) {
            // Example: with typing active, not scrolled back and not on a chosen entry, this is
            // true even while the refresh is still Loading.
            isScrolledBackState.value.not() && isOnChosenEntryState.value.not() && (typingIndicator?.isActive == true || entriesAreLoaded)
        }
    }

    // Keyed on openToEntryId, so a new id jumps to that entry again and sets up a fresh clearing
    // of the flag.
    LaunchToEntryEffect(openToEntryId, state, pagingItems, isOnChosenEntryState)

    // BottomCenter alignment places the badge, drawn after the column, over the bottom edge of the
    // list.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .weight(1f),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            ServiceUnavailableBanner(networkIndicatorState, businessHours)
            // With reverseLayout, index 0 is drawn at the bottom. The order is typing bubble, then
            // paged entries, then the header, which lands at the top.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = SMIDimens.Padding.dp12, vertical = SMIDimens.zero),
                verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4),
                state = state,
                reverseLayout = true
            ) {
                // The bubble is present only while active and uses its own key, so the paged rows
                // keep their keys when it appears.
                if (typingIndicator != null && typingIndicator.isActive) {
                    item(key = typingIndicator.keyId) {
                        TypingBubbleEntry(typingIndicator)
                    }
                }
                // Keys and content types from each entry let scroll position and item animations
                // follow entries across page loads, and let compositions be reused by type.
                items(
                    count = pagingItems.itemCount,
                    key = pagingItems.itemKey { item -> item.keyId },
                    contentType = pagingItems.itemContentType { item -> item.contentType }
                ) { index ->
                    EntryItemAnimationContainer {
                        // Indexing the LazyPagingItems can trigger loading of more pages. A null
                        // result is a row that has not loaded yet and shows a placeholder.
                        when (val item = pagingItems[index]) {
                            null -> ComposedEntryPlaceholder()
                            is ChatFeedEntry.RealEntry.AutomatedEntry -> {
                                AutomatedEntryContainer(item, openToEntryId)
                            }
                            is ChatFeedEntry.RealEntry.ComposedEntry -> {
                                ComposedEntryContainer(item, openToEntryId, onRetry, onNavigate, onSelection)
                            }
                            is ChatFeedEntry.SyntheticEntry -> {
                                SyntheticEntryContainer(item, onNavigate)
                            }
                            else -> {}
                        }
                    }
                }
                // As the last item, the header stays at the top of the reversed list, above the
                // oldest loaded entry.
                item(key = startHeader.keyId) {
                    SyntheticEntryContainer(startHeader) { }
                }
            }
        }
        // The click handler is not a coroutine, so the suspending scroll is launched in the
        // composition's scope.
        NotificationBadge(
            isScrolledBackState.value,
            notificationBadgeState,
            { coroutineScope.launch { state.scrollToBottom() } }
        )
    }
}

/**
 * The opt-in covers animateItem, which animates each wrapped row when its position changes.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.EntryItemAnimationContainer(content: @Composable () -> Unit) {
    // Placement uses a spring with no bounce and medium stiffness; only placementSpec is given.
    val modifier = Modifier.animateItem(
        placementSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMedium
        )
    )
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        content()
    }
}

@Composable
private fun LaunchToEntryEffect(
    openToEntryId: String?,
    state: LazyListState,
    items: LazyPagingItems<ChatFeedEntry>,
    isOnChosenEntryState: MutableState<Boolean>,
) {
    // Scrolls again only when openToEntryId changes. A null id does nothing. The feed stays on the
    // entry until it is back at the bottom.
    LaunchedEffect(openToEntryId) {
        openToEntryId?.let { state.scrollToEntryId(it, items) }
        // snapshotFlow emits the current value first, so a list that already cannot scroll
        // backward, such as a short feed or a null id, completes at once.
        snapshotFlow { state.canScrollBackward }.first { !it }
        // Clearing the flag lets later evaluations of the bottom-scroll predicate in ChatFeed
        // pass.
        isOnChosenEntryState.value = false
    }
}

/**
 * Preview fed with sample paging data, no typing indicator, no chosen entry and a disconnected
 * network state.
 */
@Composable
@Preview
private fun ChatFeedPreview() {
    val items = PreviewTestData.entriesPagingDataFlow.collectAsLazyPagingItems()
    SMITheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Date().time supplies the header's fallback timestamp whenever the sample data has
            // not loaded yet.
            ChatFeed(
                openedTimestamp = Date().time,
                pagingItems = items,
                typingIndicator = null,
                notificationBadgeState = NotificationBadgeState.None,
                networkIndicatorState = NetworkIndicatorManager.NetworkIndicatorState.Disconnected,
                businessHours = true,
                openToEntryId = null,
                lastOutboundEntry = null,
                onRead = {},
                onRetry = {},
                onNavigate = {},
                onSelection = { },
            )
        }
    }
}
