/*
 * Turns the conversation client's flows into the state the chat feed screens read, and sends the
 * user's actions back through the client. Paged entries first get their replies attached and their
 * routing work tracked; ignored entries are then dropped and separators inserted. The composed
 * feed reports its loaded snapshot back through updatePagingItems, and that snapshot feeds
 * lastOutboundEntry, attachments and getEntryById. Core events of this conversation drive the
 * typing indicator and the unread badge. ChatFeedStateManager combines the configuration, the
 * conversation and a session-ended check into the loading state, and a PreChat state navigates to
 * the pre-chat screen.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.paging.TerminalSeparatorType
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.insertSeparators
import androidx.paging.map
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.common.api.getData
import com.salesforce.android.smi.common.internal.util.Throttle
import com.salesforce.android.smi.core.data.domain.conversationEntry.entryPayload.event.typing.TypingIndicatorStatus
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.core.events.CoreEvent
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingWorkType
import com.salesforce.android.smi.ui.internal.SMIGlobalState
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry.RealEntry
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedPagingState
import com.salesforce.android.smi.ui.internal.common.domain.NetworkIndicatorManager
import com.salesforce.android.smi.ui.internal.common.domain.extensions.ThrottledConversationClient
import com.salesforce.android.smi.ui.internal.common.domain.extensions.getAsChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.extensions.getMessage
import com.salesforce.android.smi.ui.internal.common.domain.extensions.messageContent
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.attachmentViewer.AttachmentViewerRouteShared
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.NotificationBadgeState
import com.salesforce.android.smi.ui.internal.screens.form.FormRouteShared
import com.salesforce.android.smi.ui.internal.screens.options.ConversationOptionsRouteShared
import com.salesforce.android.smi.ui.internal.screens.prechat.PreChatRouteShared
import com.salesforce.android.smi.ui.internal.screens.prechat.PreChatRouteShared.PreChatSubmissionStatus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The one view model of a conversation's screens: the chat feed and, through their shared
 * interfaces, the pre-chat, form, options and attachment viewer screens.
 */
internal class ChatFeedViewModel(private val globalState: SMIGlobalState) :
    ViewModel(), FormRouteShared, PreChatRouteShared, ConversationOptionsRouteShared, AttachmentViewerRouteShared {
    /**
     * Both clients come from the global state. throttledClient below is looked up through
     * getInstance on every access instead of being kept in a field.
     */
    private val coreClient = globalState.coreClient
    private val conversationClient = globalState.conversationClient
    private val throttledClient: ThrottledConversationClient
        get() = ThrottledConversationClient.getInstance(conversationClient)

    /**
     * Captured once when the view model is created and handed to the separators. The screen also
     * reads it as the time the feed was opened.
     */
    val openedTimestamp: Long = System.currentTimeMillis()
    private val separators = ChatFeedSeparators(openedTimestamp = openedTimestamp)

    /**
     * Shared eagerly from creation and starting at Loading, so the state manager reports Loading
     * until the client gives its first result.
     */
    override val conversation: StateFlow<Result<Conversation>> = conversationClient.conversation
        .stateIn(viewModelScope, SharingStarted.Eagerly, Result.Loading)

    /**
     * Stays at Loading until the init block stores whatever retrieveRemoteConfiguration returns.
     */
    private val _remoteConfiguration = MutableStateFlow<Result<RemoteConfiguration?>>(Result.Loading)
    override val remoteConfiguration: StateFlow<Result<RemoteConfiguration?>> = _remoteConfiguration.asStateFlow()

    /**
     * Starts with no snapshot, so lastOutboundEntry, attachments and getEntryById see no items
     * until the first updatePagingItems call.
     */
    private val _pagedItems = MutableStateFlow(ChatFeedPagingState())
    override val pagedItems: StateFlow<ChatFeedPagingState> = _pagedItems.asStateFlow()

    /** The reply answering each option (by option id) or form (by message id) so far, as the paged entries passed by. */
    private val replies = ConcurrentHashMap<String, Message>()

    /** The newest routing work result loaded; Closed means the agent ended the session. */
    private val lastRoutingWork = MutableStateFlow<ConversationEntry?>(null)

    /**
     * mapNotNull drops results whose getData is null, so the feed keeps its last paging data. The
     * combine re-emits that same paging data whenever the submission timestamp changes. Each entry
     * is passed to trackRoutingWork and withReply before it is converted, so both see entries only
     * as paging loads them, newest first. cachedIn keeps the transformed pages in viewModelScope,
     * so a new collector reuses them instead of mapping again.
     */
    val conversationEntriesPagingData: Flow<PagingData<ChatFeedEntry>> = conversationClient.conversationEntriesPaged(PAGE_SIZE)
        .mapNotNull { it.getData() }
        // The separators read the conversation's pre-chat submission, so one stored after the first
        // page rebuilds them.
        .combine(conversation.map { it.getData()?.preChatSubmissionTimestamp }.distinctUntilChanged()) { pagingData, _ -> pagingData }
        .map { pagingData ->
            pagingData
                .map { entry -> withReply(entry.also(::trackRoutingWork)).getAsChatFeedEntry() }
                .filter { it !is RealEntry.IgnoredEntry }
                .insertSeparators(TerminalSeparatorType.SOURCE_COMPLETE) { newer: ChatFeedEntry?, older: ChatFeedEntry? -> separator(older, newer) }
        }
        .cachedIn(viewModelScope)

    /**
     * The session counts as ended only when the newest loaded routing work result is Closed and is
     * later than the pre-chat submission, with a missing time counting as 0. For example, Closed
     * at 2000 with a submission at 1500 gives ended. A new submission at 2500 makes it not ended
     * again.
     */
    private val stateManager = ChatFeedStateManager(
        conversationClient = conversationClient,
        remoteConfiguration = remoteConfiguration,
        conversation = conversation,
        isSessionEnded = combine(lastRoutingWork, conversation) { work, conversation ->
            (work?.payload as? EntryPayload.RoutingWorkResultPayload)?.workType == RoutingWorkType.Closed &&
                (work?.timestamp ?: 0L) > (conversation.getData()?.preChatSubmissionTimestamp ?: 0L)
        },
        createConversationOnSubmit = globalState.configuration.createConversationOnSubmit,
        scope = viewModelScope,
    )
    /**
     * Read by the screen, and also watched in init to open the pre-chat screen.
     */
    val loadingStateResult: StateFlow<ChatFeedStateManager.LoadingStateResult> = stateManager.loadingStateResult

    /**
     * The conversation id is read on each event, so only events of this conversation pass. The
     * typing indicator and the unread tracking both build on this flow.
     */
    private val conversationEvents = coreClient.events
        .filterIsInstance<CoreEvent.ConversationEvent>()
        .filter { it.conversationId == conversationClient.conversationId }

    /** Who is typing now: typing starts with the typing event and ends with its stop or the sender's next entry. */
    val typingIndicator: StateFlow<RealEntry.TypingIndicator?> = conversationEvents
        .scan<CoreEvent.ConversationEvent, RealEntry.TypingIndicator?>(null) { typing, event ->
            val entry = (event as? CoreEvent.ConversationEvent.TypingIndicator)?.conversationEntry
                ?: (event as CoreEvent.ConversationEvent.Entry).conversationEntry
            // The sender is first removed from whoever was typing. A stop event or any entry from
            // the sender therefore ends their typing. For example, if A and B are typing and B
            // sends a message, the list becomes [A].
            val others = typing?.participants.orEmpty().filterNot { it.subject == entry.sender.subject }
            // Only a TypingIndicator event with status Started counts; Entry events always count
            // as not started.
            val isStarted = (event as? CoreEvent.ConversationEvent.TypingIndicator)?.status == TypingIndicatorStatus.Started
            // The indicator carries the latest event's entry. A sender who starts typing is added
            // at the end of the list.
            RealEntry.TypingIndicator(entry, if (isStarted) others + entry.sender else others)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The time of the oldest inbound message that arrived unread, until it or a newer one is read. */
    private val unreadTimestamp = MutableStateFlow<Long?>(null)
    /**
     * Touched only by readEntry; it keeps markAsRead from being sent twice for the same entry
     * while this view model lives.
     */
    private val readEntryIds = mutableSetOf<String>()

    /**
     * An unread message takes precedence over typing. Typing shows only when the indicator's
     * isActive is true.
     */
    val notificationBadgeState: StateFlow<NotificationBadgeState> = combine(unreadTimestamp, typingIndicator) { unread, typing ->
        when {
            // Any unread timestamp, old or new, shows the message badge.
            unread != null -> NotificationBadgeState.Message
            typing?.isActive == true -> NotificationBadgeState.Typing
            else -> NotificationBadgeState.None
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, NotificationBadgeState.None)

    /**
     * The manager gets the core events and the view model's scope, and its state is exposed
     * unchanged.
     */
    val networkIndicatorState: StateFlow<NetworkIndicatorManager.NetworkIndicatorState> =
        NetworkIndicatorManager(coreClient.events, viewModelScope).networkIndicatorState

    /** True until the server tells otherwise, so no banner shows before it answers. */
    private val withinBusinessHours: StateFlow<Boolean> = flow { emit(coreClient.isWithinBusinessHours().getData() ?: true) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Items are newest first, so the first one with a local sender is the latest outbound entry
     * loaded. The value is null when none is loaded.
     */
    val lastOutboundEntry: StateFlow<ChatFeedEntry?> = pagedItems
        .map { state -> state.itemSnapshotList?.items?.firstOrNull { (it as? RealEntry)?.sender?.isLocal == true } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * asReversed puts the loaded entries oldest first, so the viewer lists files in the order they
     * arrived. A rich link adds its one image, and a carousel adds all of its images.
     */
    override val attachments: StateFlow<List<FileAsset>> = pagedItems
        .map { state ->
            state.itemSnapshotList?.items.orEmpty().filterIsInstance<RealEntry>().asReversed().flatMap { entry ->
                when (val content = entry.messageContent) {
                    is StaticContentFormat.AttachmentsFormat -> content.attachments
                    is StaticContentFormat.RichLinkFormat -> listOf(content.image)
                    is ChoicesFormat.CarouselFormat -> content.images
                    else -> emptyList()
                }.map { asset ->
                    // The viewer's way back to the message: the entry the file came in.
                    when (asset) {
                        is FileAsset.ImageAsset -> asset.copy(parentEntryId = asset.parentEntryId ?: entry.entryId)
                        is FileAsset.PdfAsset -> asset.copy(parentEntryId = asset.parentEntryId ?: entry.entryId)
                    }
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Every sendTypingEvent call goes through this throttle with a 3,000 ms interval instead of
     * calling the client directly.
     */
    private val typingEvent = Throttle.first<Unit, Unit>(TYPING_EVENT_INTERVAL_MILLIS) { conversationClient.sendTypingEvent() }

    init {
        // The result is stored as returned, whether it holds data or not; the state manager turns
        // it into a configuration through getData.
        viewModelScope.launch { _remoteConfiguration.value = coreClient.retrieveRemoteConfiguration() }
        // Only inbound message entries count as unread. update keeps any existing value, so the
        // oldest unread time stays: messages at 100 and then 200 leave 100.
        conversationEvents
            .filterIsInstance<CoreEvent.ConversationEvent.Entry>()
            .filter { !it.conversationEntry.sender.isLocal && it.conversationEntry.payload is EntryPayload.MessagePayload }
            .onEach { event -> unreadTimestamp.update { it ?: event.conversationEntry.timestamp } }
            .launchIn(viewModelScope)
        // loadingStateResult is a StateFlow, so equal values in a row do not repeat. Navigation
        // therefore happens once each time the state changes to PreChat.
        loadingStateResult
            .filter { it == ChatFeedStateManager.LoadingStateResult.PreChat }
            .onEach { globalState.navigate(ChatFeedDestination.PreChat()) }
            .launchIn(viewModelScope)
    }

    /**
     * Hands back the same eagerly started flow on every call.
     */
    fun isWithinBusinessHours(): StateFlow<Boolean> = withinBusinessHours

    fun updatePagingItems(itemSnapshotList: ItemSnapshotList<ChatFeedEntry>) {
        // Replacing the snapshot makes lastOutboundEntry and attachments recompute. getEntryById
        // reads the new snapshot from then on.
        _pagedItems.value = ChatFeedPagingState(itemSnapshotList)
    }

    /**
     * The core client runs its work in viewModelScope, so that work is cancelled when the view
     * model is cleared.
     */
    fun start() = coreClient.start(viewModelScope)

    fun stop() = coreClient.stop()

    /** Empty text sends nothing, as the text and the attachments of one send arrive separately. */
    fun sendMessage(text: String) {
        // Text made only of whitespace counts as blank as well.
        if (text.isBlank()) return
        viewModelScope.launch { throttledClient.sendMessage(text) }
    }

    fun sendAttachments(context: Context, uris: List<Uri>) {
        // An empty list makes no call to the client.
        if (uris.isEmpty()) return
        viewModelScope.launch { throttledClient.sendAttachments(context, uris) }
    }

    /** Tells the server once per entry; reading the unread message or a newer one clears the badge. */
    fun readEntry(entry: RealEntry) {
        // The badge clears only when the read entry is as new as the unread message or newer. With
        // unread at 200, reading an entry at 150 keeps 200, while reading one at 200 or 250 clears
        // it. A null value stays null.
        unreadTimestamp.update { unread -> unread?.takeIf { entry.timestamp < it } }
        // add returns false for an id already read, so each entry is marked once.
        if (readEntryIds.add(entry.entryId)) {
            viewModelScope.launch { conversationClient.markAsRead(entry.entry) }
        }
    }

    /** An entry failed for want of the conversation is retried with the remote configuration. */
    @Suppress("UNUSED_PARAMETER")
    fun retryEntry(entry: RealEntry, isAutomaticRetry: Boolean) {
        // The configuration is read when the call is made, and it is null while it is loading or
        // when it has no data.
        viewModelScope.launch { throttledClient.retryEntry(entry.entry, remoteConfiguration.value.getData()) }
    }

    override fun sendReply(optionItem: OptionItem) {
        // Each call launches its own send through the throttled client.
        viewModelScope.launch { throttledClient.sendReply(optionItem) }
    }

    fun sendTypingEvent() {
        // Each call launches one pass through the throttle above.
        viewModelScope.launch { typingEvent.async(Unit) }
    }

    /**
     * Searches only the loaded snapshot, so the result is null for entries not yet paged in and
     * for separators.
     */
    override fun getEntryById(entryId: String): ChatFeedEntry? =
        pagedItems.value.itemSnapshotList?.items.orEmpty().firstOrNull { (it as? RealEntry)?.entryId == entryId }

    /** Sends the form of [entry] with the values its inputs hold now. */
    override fun submitForm(entry: ChatFeedEntry): Job = viewModelScope.launch {
        ((entry as? RealEntry)?.getMessage() as? Message.FormMessage)?.let { throttledClient.sendForm(it) }
    }

    /**
     * The state manager owns the status; this call only forwards it.
     */
    override fun updatePreChatSubmissionStatus(status: PreChatSubmissionStatus) = stateManager.updatePreChatSubmissionStatus(status)

    /**
     * A choices message gets the choice that answered one of its options as its reply, and a form
     * the form response that answered it. Entries come newest first, so a reply passes by before
     * the message it answers.
     */
    private fun withReply(entry: ConversationEntry): ConversationEntry {
        // Entries that are not messages are returned unchanged.
        val payload = entry.payload as? EntryPayload.MessagePayload ?: return entry
        // Responses record themselves in replies; forms and choices look their reply up there. For
        // example, if a newer response selects option o2, then replies["o2"] is set, and the older
        // choices message with o2 gets that response when it pages through. Only title options are
        // looked up. Entries that are not CoreConversationEntry are returned unchanged, and
        // recorded replies stay in the map.
        when (val content = payload.abstractMessage.content) {
            is ChoicesResponseFormat.ChoicesResponseSelectionsFormat -> content.selectedOptions.forEach { replies[it.optionId] = payload.abstractMessage }
            is FormResponseFormat.InputsFormResponseFormat ->
                (payload.abstractMessage as? Message.FormResponseMessage)?.inReplyToMessageId?.let { replies[it] = payload.abstractMessage }
            is FormFormat -> replies[payload.abstractMessage.id]
                ?.let { reply -> return (entry as? CoreConversationEntry)?.copy(payload = payload.copy(reply = reply)) ?: entry }
            is ChoicesFormat -> content.optionItems.filterIsInstance<OptionItem.TypedOptionItem.TitleOptionItem>().firstNotNullOfOrNull { replies[it.optionId] }
                ?.let { reply -> return (entry as? CoreConversationEntry)?.copy(payload = payload.copy(reply = reply)) ?: entry }
            else -> Unit
        }
        // Responses, and messages with no recorded reply, pass through unchanged.
        return entry
    }

    private fun trackRoutingWork(entry: ConversationEntry) {
        // Other payloads leave the tracked work unchanged.
        if (entry.payload is EntryPayload.RoutingWorkResultPayload) {
            // The later timestamp wins; on a tie, the entry seen first stays.
            lastRoutingWork.update { last -> if (last == null || entry.timestamp > last.timestamp) entry else last }
        }
    }

    /**
     * The feed lists the newest entry first, so [older] comes before [newer] in time. Entries are
     * grouped first; then the pre-chat card or else a date break fills the place between them.
     */
    private fun separator(older: ChatFeedEntry?, newer: ChatFeedEntry?): ChatFeedEntry? {
        // Grouping is done for its effect on the two entries, and its result is not used. Entries
        // that are not composed are passed as null.
        separators.groupConversationEntries(older as? RealEntry.ComposedEntry, newer as? RealEntry.ComposedEntry)
        // A pre-chat card from the separators takes the place when the conversation has data and
        // one is returned. Otherwise a date break header is tried.
        return conversation.value.getData()?.let { separators.insertPreChatSubmissionCard(older, newer, it) }
            ?: separators.insertDateBreakHeader(older, newer)
    }

    private companion object {
        /**
         * The page size asked of conversationEntriesPaged.
         */
        const val PAGE_SIZE = 25
        /**
         * The interval of the typing event throttle.
         */
        const val TYPING_EVENT_INTERVAL_MILLIS = 3_000L
    }
}
