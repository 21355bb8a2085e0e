/*
 * Backs the conversation options screen by turning the conversation stream into a menu of option
 * items and the paged chat feed into search results filtered by the typed query. Selecting a menu
 * item sends it as a reply, while selecting a search result saves the query to recent history.
 * Both then navigate back to the chat feed through the injected callback. Every exposed stream
 * starts lazily on first collection within viewModelScope and holds an empty list until then.
 */
package com.salesforce.android.smi.ui.internal.screens.options

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry.RealEntry
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedPagingState
import com.salesforce.android.smi.ui.internal.common.domain.RecentSearchHistoryRepository
import com.salesforce.android.smi.ui.internal.common.domain.extensions.EMPTY_STRING
import com.salesforce.android.smi.ui.internal.common.domain.extensions.getRawText
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class ConversationOptionsViewModel(
    conversation: Flow<Result<Conversation>>,
    pagedItems: Flow<ChatFeedPagingState>,
    private val sendReply: (OptionItem) -> Unit,
    private val onNavigate: (ChatFeedDestination) -> Unit,
    private val recentSearchHistoryRepository: RecentSearchHistoryRepository = RecentSearchHistoryRepository.getInstance(Unit),
) : ViewModel() {

    val recentQueries = recentSearchHistoryRepository
        .recentQueries
        .stateIn(viewModelScope, SharingStarted.Lazily, listOf())

    /**
     * Non-success results are dropped, so this keeps the last successful menu until a new success
     * arrives.
     */
    val menuItems =
        conversation
            .filterIsInstance<Result.Success<Conversation>>()
            .map { result ->
                // Combines the option items of all active participants.
                result.data.activeParticipants.flatMap { participant ->
                    participant.clientMenu?.optionItems ?: emptyList()
                }
            }
            .stateIn(viewModelScope, SharingStarted.Lazily, listOf())

    private val _query = MutableStateFlow(String.EMPTY_STRING)
    val query: StateFlow<String> = _query.asStateFlow()

    /**
     * Recomputes whenever the query or feed changes, once both have emitted. An empty query
     * matches every message with raw text, since contains("") is true; "pay" would match "Payment
     * received" regardless of case.
     */
    val searchResults: StateFlow<List<RealEntry>> = query.combine(pagedItems) { searchQuery, chatFeedState ->
        chatFeedState.itemSnapshotList?.items?.filterIsInstance<RealEntry>()
            ?.filter { entry ->
                val entryTypeMatches = entry.contentType == ConversationEntryType.Message.name
                val entryIsNotAutoMessage = entry.sender.role != "System" // Messages sent by the system are excluded.
                val entryRawTextMatches =
                    entry.getRawText()?.contains(searchQuery, ignoreCase = true) == true

                // Entries with no raw text fail the match because null is not equal to true.
                entryTypeMatches && entryIsNotAutoMessage && entryRawTextMatches
            } ?: listOf()
    }.stateIn(viewModelScope, SharingStarted.Lazily, listOf())

    /**
     * The reply is sent before navigating, and the destination carries no entry id.
     */
    fun selectMenuItem(optionItem: OptionItem) {
        sendReply(optionItem)
        onNavigate(
            ChatFeedDestination.ChatFeed(
                entryId = null,
            ),
        )
    }

    /**
     * The current query is saved, not the entry's text, and the feed is opened at the chosen
     * entry.
     */
    fun selectSearchResult(entry: RealEntry) {
        recentSearchHistoryRepository.addRecentQuery(query.value)
        onNavigate(
            ChatFeedDestination.ChatFeed(
                entryId = entry.entryId,
            ),
        )
    }

    fun removeRecentQuery(index: Int) = recentSearchHistoryRepository.removeRecentQuery(index)

    /**
     * A MutableStateFlow skips values equal to the current one, so resubmitting the same text does
     * not recompute results.
     */
    fun submitQuery(query: String) {
        _query.value = query
    }

    companion object Factory {

        @Suppress("UNCHECKED_CAST")
        fun provideFactory(
            conversation: StateFlow<Result<Conversation>>,
            pagedItems: StateFlow<ChatFeedPagingState>,
            sendReply: (OptionItem) -> Unit,
            onNavigate: (ChatFeedDestination) -> Unit,
        ): ViewModelProvider.Factory {
            // modelClass is not consulted. The new instance is simply cast to T, and the recent
            // search repository comes from the constructor default.
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras,
                ) = ConversationOptionsViewModel(
                    conversation = conversation,
                    pagedItems = pagedItems,
                    sendReply = sendReply,
                    onNavigate = onNavigate,
                ) as T
            }
        }
    }
}
