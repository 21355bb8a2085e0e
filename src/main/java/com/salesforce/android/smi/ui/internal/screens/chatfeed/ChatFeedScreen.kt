/*
 * Binds the chat feed view model to a Compose screen and swaps between a loading placeholder and
 * the feed content. ChatFeedRoute turns the view model's flows into Compose state and maps the
 * loading result to three flags. It ties the event stream to the lifecycle through
 * EventStreamEffect and passes plain values and callbacks into ChatFeedScreen. ChatFeedScreen
 * holds no state of its own: it draws the scaffold and fades the content in once isLoading turns
 * false. The previews and the private values at the end feed the same screen fixed data and no-op
 * callbacks.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.SMIGlobalState
import com.salesforce.android.smi.ui.internal.common.component.ScreenScaffold
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.NetworkIndicatorManager
import com.salesforce.android.smi.ui.internal.common.domain.extensions.ParticipantRoleType
import com.salesforce.android.smi.ui.internal.common.domain.extensions.collectAsLazyPagingItems
import com.salesforce.android.smi.ui.internal.common.domain.extensions.roleType
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.NotificationBadgeState
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.loading.LoadingFeedPlaceholder
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding
import java.util.Date

/**
 * Connects sharedViewModel to ChatFeedScreen. By default, navigation goes to
 * globalState::navigate, and openToEntryId is the "entryId" string from the back stack arguments.
 * It is null when there are no arguments or no such key.
 */
@Composable
internal fun ChatFeedRoute(
    backStackEntry: NavBackStackEntry,
    globalState: SMIGlobalState,
    sharedViewModel: ChatFeedViewModel,
    onNavigate: (ChatFeedDestination) -> Unit = globalState::navigate,
    openToEntryId: String? = backStackEntry.arguments?.getString("entryId"),
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {

    // The context is read here because LocalContext is only readable during composition, while
    // onSend runs later from a click and needs it for sendAttachments.
    val context: Context = LocalContext.current
    // This is the project's own collectAsLazyPagingItems extension, which also takes the view
    // model's updatePagingItems callback. The previews use the paging library version instead.
    val conversationEntries = sharedViewModel.conversationEntriesPagingData.collectAsLazyPagingItems(sharedViewModel::updatePagingItems)
    // Each collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED.
    // Reading .value below makes the screen recompose when a flow emits.
    val typingEntry: State<ChatFeedEntry.RealEntry.TypingIndicator?> = sharedViewModel.typingIndicator.collectAsStateWithLifecycle()
    val notificationState: State<NotificationBadgeState> = sharedViewModel.notificationBadgeState.collectAsStateWithLifecycle()
    val networkState: State<NetworkIndicatorManager.NetworkIndicatorState> = sharedViewModel.networkIndicatorState.collectAsStateWithLifecycle()
    // isWithinBusinessHours is called as a function on each recomposition and collected like the
    // other flows.
    val isWithinBusinessHours = sharedViewModel.isWithinBusinessHours().collectAsStateWithLifecycle()
    val lastOutboundEntry = sharedViewModel.lastOutboundEntry.collectAsStateWithLifecycle()
    val loadingStateResult = sharedViewModel.loadingStateResult.collectAsStateWithLifecycle()
    // openedTimestamp is read as a plain property, not collected as state.
    val openedTimestamp = sharedViewModel.openedTimestamp

    // Runs sharedViewModel.start on each ON_START and sharedViewModel.stop on each ON_STOP of
    // lifecycleOwner.
    EventStreamEffect(lifecycleOwner = lifecycleOwner, start = sharedViewModel::start, stop = sharedViewModel::stop)

    // Both Loading and PreChat count as loading, so a PreChat result still shows the placeholder.
    // MidSessionPreChatRequired, MidSessionPreChatSubmitted and any other result show the feed.
    val isLoading =
        loadingStateResult.value == ChatFeedStateManager.LoadingStateResult.Loading || loadingStateResult.value == ChatFeedStateManager.LoadingStateResult.PreChat
    // All three flags come from one value, so at most one of them is true at a time.
    val isMidSessionPreChatRequired = loadingStateResult.value == ChatFeedStateManager.LoadingStateResult.MidSessionPreChatRequired
    val isMidSessionPreChatSubmitted = loadingStateResult.value == ChatFeedStateManager.LoadingStateResult.MidSessionPreChatSubmitted

    // Only the current .value snapshots are passed down, which keeps ChatFeedScreen free of flows
    // and easy to preview.
    ChatFeedScreen(
        isLoading = isLoading,
        openedTimestamp = openedTimestamp,
        isMidSessionPreChatRequired = isMidSessionPreChatRequired,
        isMidSessionPreChatSubmitted = isMidSessionPreChatSubmitted,
        pagingItems = conversationEntries,
        typingIndicator = typingEntry.value,
        notificationBadgeState = notificationState.value,
        networkIndicatorState = networkState.value,
        businessHours = isWithinBusinessHours.value,
        openToEntryId = openToEntryId,
        lastOutboundEntry = lastOutboundEntry.value,
        onSend = { text, uris ->
            sharedViewModel.sendMessage(text)
            sharedViewModel.sendAttachments(context, uris)
        },
        onRead = sharedViewModel::readEntry,
        onRetry = { retry -> sharedViewModel.retryEntry(retry, false) }, // Passing false in the manual retry from UI
        onNavigate = { onNavigate(it) },
        onSelection = sharedViewModel::sendReply,
        sendTypingEvent = {
            sharedViewModel.sendTypingEvent()
        }
    )
}

/**
 * Draws the chat feed from the values it is given and reports every user action through its
 * callbacks. Both ChatFeedRoute and the previews call it.
 */
@Composable
internal fun ChatFeedScreen(
    isLoading: Boolean,
    openedTimestamp: Long,
    isMidSessionPreChatRequired: Boolean,
    isMidSessionPreChatSubmitted: Boolean,
    pagingItems: LazyPagingItems<ChatFeedEntry>,
    typingIndicator: ChatFeedEntry.RealEntry.TypingIndicator?,
    notificationBadgeState: NotificationBadgeState,
    networkIndicatorState: NetworkIndicatorManager.NetworkIndicatorState,
    businessHours: Boolean,
    openToEntryId: String?,
    lastOutboundEntry: ChatFeedEntry?,
    onSend: (message: String, attachments: List<Uri>) -> Unit,
    onRead: (entry: ChatFeedEntry.RealEntry) -> Unit,
    onRetry: (entry: ChatFeedEntry.RealEntry) -> Unit,
    onNavigate: (ChatFeedDestination) -> Unit,
    onSelection: (OptionItem) -> Unit,
    sendTypingEvent: () -> Unit
) {
    // The back action always maps to ChatFeedDestination.PopBackStack. The settings action is
    // shown only when isLoading is false.
    ScreenScaffold(
        title = stringResource(R.string.smi_chat_feed_title),
        onBack = { onNavigate(ChatFeedDestination.PopBackStack) },
        actions = {
           AnimatedVisibility(
                !isLoading,
                enter = fadeIn(),
                exit = ExitTransition.None
            ) {
              // The action fades in when loading ends. It has no exit transition, so it disappears
              // at once if isLoading turns true again.
              ChatFeedTopBarActions(onNavigate)
           }
        }
    ) { innerPadding, _ ->

        val focusManager = LocalFocusManager.current

        // Animation Container
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Show the ChatFeedContent Only after the loading is completed.
            AnimatedVisibility(!isLoading, enter = fadeIn(), exit = ExitTransition.None) {
                    // The content and the loading scaffold sit in the same Box, so when loading
                    // ends the content fades in while the placeholder fades out over it. When
                    // isLoading turns true, the content vanishes at once and the loader appears
                    // with no enter transition.
                    ChatFeedContent(
                        focusManager = focusManager,
                        openedTimestamp = openedTimestamp,
                        pagingItems = pagingItems,
                        typingEntry = typingIndicator,
                        notificationBadgeState = notificationBadgeState,
                        networkState = networkIndicatorState,
                        isWithinBusinessHours = businessHours,
                        openToEntryId = openToEntryId,
                        lastOutboundEntry = lastOutboundEntry,
                        onRead = onRead,
                        onRetry = onRetry,
                        onNavigate = onNavigate,
                        sendReply = onSelection,
                        showMidSessionPreChatForm = isMidSessionPreChatRequired,
                        isMidSessionPreChatSubmitted = isMidSessionPreChatSubmitted,
                        onSend = onSend,
                        sendTypingEvent = sendTypingEvent
                    )
            }
            // Loading content, faded out once loading completes
            AnimatedVisibility(isLoading, enter = EnterTransition.None, exit = fadeOut()) {
                // ChatFeedLoadingScaffold fills the padded Box only while isLoading is true.
                ChatFeedLoadingScaffold()
            }
        }
        // End Animation Container
    }
}

/**
 * A single settings icon button that navigates to ChatFeedDestination.Options().
 */
@Composable
private fun ChatFeedTopBarActions(
    onNavigate: (ChatFeedDestination) -> Unit
) {
    IconButton(
        onClick = { onNavigate(ChatFeedDestination.Options()) },
        content = {
            Icon(imageVector = Icons.Filled.Settings, contentDescription = stringResource(R.string.smi_chat_feed_actions))
        }
    )
}

/**
 * Forwards every lifecycle event to emit when one is given; ChatFeedRoute passes none. Only
 * ON_START and ON_STOP trigger start and stop.
 */
@Composable
private fun EventStreamEffect(
    lifecycleOwner: LifecycleOwner,
    start: (() -> Unit),
    stop: (() -> Unit),
    emit: ((Lifecycle.Event) -> Unit)? = null
) {
    // Keyed on lifecycleOwner, so a new owner removes the old observer and registers a fresh one.
    DisposableEffect(lifecycleOwner) {
        // Starts and stops the event stream with the lifecycle, forwarding every event to emit
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // emit sees the event before start or stop runs.
                emit?.invoke(event)
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        start()
                    }

                    Lifecycle.Event.ON_STOP -> {
                        stop()
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        }
        // A lifecycle that is already started sends the new observer catch-up events up to its
        // current state. So start runs right away when this effect enters a started screen.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removing the observer sends no events, so leaving composition does not call stop;
            // stop runs only on a real ON_STOP.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Shows the loaded state: fixed paging data from PreviewTestData, a disconnected network
 * indicator, business hours on, and callbacks that do nothing.
 */
@Suppress("TestFunctionName")
@Composable
private fun ChatFeedScreenPreview() {
    val pagedList = PreviewTestData.entriesPagingDataFlow.collectAsLazyPagingItems()
    // End-user participants are filtered out, so the typing indicator lists only the other
    // participants.
    val participants = PreviewTestData.participants.filterNot { it.roleType == ParticipantRoleType.EndUser }
    SMITheme {
        ChatFeedScreen(
            isLoading = false,
            openedTimestamp = Date().time,
            isMidSessionPreChatRequired = false,
            isMidSessionPreChatSubmitted = false,
            pagingItems = pagedList,
            typingIndicator = ChatFeedEntry.RealEntry.TypingIndicator(
                PreviewTestData.entry,
                participants
            ),
            notificationBadgeState = NotificationBadgeState.None,
            networkIndicatorState = NetworkIndicatorManager.NetworkIndicatorState.Disconnected,
            businessHours = true,
            openToEntryId = null,
            lastOutboundEntry = null,
            onSend = { _, _ -> },
            onRead = { },
            onRetry = { },
            onNavigate = { },
            onSelection = { },
            sendTypingEvent = { },
        )
    }
}

/**
 * Same data as the loaded preview, but isLoading is true. Only the loading scaffold shows, with no
 * settings action.
 */
@Suppress("TestFunctionName")
@Composable
private fun ChatFeedLoadingScreenPreview() {
    val pagedList = PreviewTestData.entriesPagingDataFlow.collectAsLazyPagingItems()
    val participants = PreviewTestData.participants.filterNot { it.roleType == ParticipantRoleType.EndUser }
    SMITheme {
        ChatFeedScreen(
            isLoading = true,
            openedTimestamp = Date().time,
            isMidSessionPreChatRequired = false,
            isMidSessionPreChatSubmitted = false,
            pagingItems = pagedList,
            typingIndicator = ChatFeedEntry.RealEntry.TypingIndicator(
                PreviewTestData.entry,
                participants
            ),
            notificationBadgeState = NotificationBadgeState.None,
            networkIndicatorState = NetworkIndicatorManager.NetworkIndicatorState.Disconnected,
            businessHours = true,
            openToEntryId = null,
            lastOutboundEntry = null,
            onSend = { _, _ -> },
            onRead = { },
            onRetry = { },
            onNavigate = { },
            onSelection = { },
            sendTypingEvent = { },
        )
    }
}

/**
 * A content lambda with an AnimatedVisibilityScope receiver, typed so it can be passed as
 * AnimatedVisibility content. It draws LoadingFeedPlaceholder.
 */
private val ChatFeedLoadingContent: @Composable (AnimatedVisibilityScope.() -> Unit) = {
    LoadingFeedPlaceholder()
}

/**
 * Draws the SMIIcons.OptionsMenu painter, with its accessibility label and a tint taken from the
 * theme's branding options.
 */
private val OptionsMenuIcon: (@Composable () -> Unit) = {
    Icon(
        painter = SMIIcons.OptionsMenu,
        contentDescription = stringResource(id = R.string.smi_participant_client_menu_title_accessibility),
        tint = MaterialTheme.branding.options.participantClientMenuItemIcon
    )
}

/**
 * This value and the ones after it are no-op callbacks whose types match ChatFeedScreen's onSend,
 * onRead, onRetry, onNavigate, onSelection and sendTypingEvent parameters.
 */
private val ChatFeedScreenPreviewOnSend: (String, List<Uri>) -> Unit = { _, _ -> }

private val ChatFeedScreenPreviewOnRead: (ChatFeedEntry.RealEntry) -> Unit = {}

private val ChatFeedScreenPreviewOnRetry: (ChatFeedEntry.RealEntry) -> Unit = {}

private val ChatFeedScreenPreviewOnNavigate: (ChatFeedDestination) -> Unit = {}

private val ChatFeedScreenPreviewOnSelection: (OptionItem) -> Unit = {}

private val ChatFeedScreenPreviewSendTypingEvent: () -> Unit = {}
