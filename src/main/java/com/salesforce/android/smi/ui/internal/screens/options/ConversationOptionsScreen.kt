/*
 * Wires up the conversation options screen. It builds a ConversationOptionsViewModel from the
 * shared route's conversation, paged items and reply sender, collects its four state flows, and
 * passes them to a scaffolded search panel that wraps the client menu. User actions go back to the
 * view model, and navigation goes through onNavigate, which defaults to the global state's
 * navigate.
 */
package com.salesforce.android.smi.ui.internal.screens.options

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.SMIGlobalState
import com.salesforce.android.smi.ui.internal.common.component.ScreenScaffold
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.options.components.ClientMenu
import com.salesforce.android.smi.ui.internal.screens.options.components.SearchPanel

/**
 * The options screen: a search over the loaded conversation above the participants' client menu.
 */
@Composable
internal fun ConversationOptionsRoute(
    globalState: SMIGlobalState,
    sharedViewModel: ConversationOptionsRouteShared,
    onNavigate: (ChatFeedDestination) -> Unit = globalState::navigate,
) {
    // viewModel returns the stored instance for this owner, so the factory and its arguments are
    // only used the first time. Later changes to onNavigate or the shared data do not reach an
    // existing view model.
    val vm = viewModel<ConversationOptionsViewModel>(
        factory = ConversationOptionsViewModel.provideFactory(
            sharedViewModel.conversation,
            sharedViewModel.pagedItems,
            sharedViewModel::sendReply,
            onNavigate,
        ),
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new value recomposes the panel.
    val recentQueries by vm.recentQueries.collectAsStateWithLifecycle()
    val query by vm.query.collectAsStateWithLifecycle()
    val searchResults by vm.searchResults.collectAsStateWithLifecycle()
    val menuItems by vm.menuItems.collectAsStateWithLifecycle()

    // Back pops the stack through the same onNavigate the view model was given.
    ScreenScaffold(
        title = stringResource(R.string.smi_chat_feed_actions),
        onBack = { onNavigate(ChatFeedDestination.PopBackStack) },
    ) { innerPadding, _ ->
        SearchPanel(
            modifier = Modifier.padding(innerPadding),
            recentQueries = recentQueries,
            searchQuery = query,
            searchResults = searchResults,
            onQueryChanged = vm::submitQuery,
            onRemoveRecentQuery = vm::removeRecentQuery,
            onSelectSearchResult = vm::selectSearchResult,
        ) {
            // The menu is passed as the panel's content lambda; selecting an item is handled by
            // the view model.
            ClientMenu(menuItems = menuItems, onSelectMenuItem = vm::selectMenuItem)
        }
    }
}
