/*
 * Lays out the chat feed screen as a full-size column, with the feed above the input bar. A second
 * layout does the same with placeholders while the feed loads. ChatFeedContent holds no state of
 * its own and passes its state and callbacks on to ChatFeed and ChatFeedInputBar, renaming some of
 * them along the way. onNavigate goes to both children, so a destination can be chosen from the
 * feed or from the input bar.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed

import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.paging.compose.LazyPagingItems
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.NetworkIndicatorManager
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.ChatFeed
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.NotificationBadgeState
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.input.ChatFeedInputBar
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.input.ChatFeedInputBarPlaceholder
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.loading.LoadingFeedPlaceholder

/**
 * The feed above the input bar; a tap on the feed closes the keyboard.
 */
@Composable
internal fun ChatFeedContent(
    focusManager: FocusManager,
    openedTimestamp: Long,
    pagingItems: LazyPagingItems<ChatFeedEntry>,
    typingEntry: ChatFeedEntry.RealEntry.TypingIndicator?,
    notificationBadgeState: NotificationBadgeState,
    networkState: NetworkIndicatorManager.NetworkIndicatorState,
    isWithinBusinessHours: Boolean,
    openToEntryId: String?,
    lastOutboundEntry: ChatFeedEntry?,
    onRead: (ChatFeedEntry.RealEntry) -> Unit,
    onRetry: (ChatFeedEntry.RealEntry) -> Unit,
    onNavigate: (ChatFeedDestination) -> Unit,
    sendReply: (OptionItem) -> Unit,
    showMidSessionPreChatForm: Boolean,
    isMidSessionPreChatSubmitted: Boolean,
    onSend: (String, List<Uri>) -> Unit,
    sendTypingEvent: () -> Unit,
) {
    // The tap detector covers the whole column, the input bar included. Keying pointerInput on
    // focusManager restarts the detector when a different manager is passed, so the tap never
    // clears focus through a stale manager.
    Column(modifier = Modifier.fillMaxSize().pointerInput(focusManager) { detectTapGestures { focusManager.clearFocus() } }) {
        // Option taps reach the caller's sendReply under the name onSelection. The typing
        // indicator, badge, network state and business-hours flag pass through unchanged.
        ChatFeed(
            openedTimestamp = openedTimestamp,
            pagingItems = pagingItems,
            typingIndicator = typingEntry,
            notificationBadgeState = notificationBadgeState,
            networkIndicatorState = networkState,
            businessHours = isWithinBusinessHours,
            openToEntryId = openToEntryId,
            lastOutboundEntry = lastOutboundEntry,
            onRead = onRead,
            onRetry = onRetry,
            onNavigate = onNavigate,
            onSelection = sendReply,
        )
        // showMidSessionPreChatForm arrives here as isMidSessionPreChatRequired. onSend is handed
        // the typed text and the picked attachment uris in one call.
        ChatFeedInputBar(
            isMidSessionPreChatRequired = showMidSessionPreChatForm,
            isMidSessionPreChatSubmitted = isMidSessionPreChatSubmitted,
            onSend = onSend,
            onNavigate = onNavigate,
            sendTypingEvent = sendTypingEvent,
        )
    }
}

/** Placeholder bubbles above a placeholder input bar while the feed loads. */
@Composable
internal fun ChatFeedLoadingScaffold() {
    // Uses the same column shape as ChatFeedContent, so going from loading to loaded keeps the
    // input bar in the same place.
    Column(modifier = Modifier.fillMaxSize()) {
        // weight(1f) gives the placeholder feed all the height the placeholder bar leaves over,
        // which keeps the bar at the bottom.
        Box(modifier = Modifier.weight(1f)) {
            LoadingFeedPlaceholder()
        }
        // Laid out after the weighted box, at its own height.
        ChatFeedInputBarPlaceholder()
    }
}
