/*
 * SearchPanel draws a Material3 search bar that, when active, expands into a body chosen from the
 * caller's query and results: the recent queries, an empty-state placeholder, or clickable result
 * rows. The caller owns the query text, the recent list and the results. Changes go back out
 * through onQueryChanged, onRemoveRecentQuery and onSelectSearchResult. The only state kept here
 * is whether the bar is active, and isActiveByDefault seeds it once when first remembered. While
 * the bar is inactive, the caller's inactiveSearchContent appears below it. Private helpers supply
 * the rows, icons and placeholder, and four previews render the inactive, recents, results and
 * no-results states.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.component.ParticipantAvatar
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.extensions.displayName
import com.salesforce.android.smi.ui.internal.common.domain.extensions.getRawText
import com.salesforce.android.smi.ui.internal.common.domain.extensions.roleType
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.InboundFooter
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The deprecation suppression covers the SearchBar call below, which uses the overload taking
 * query, active and onActiveChange directly.
 */
@Suppress("DEPRECATION")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SearchPanel(
    modifier: Modifier = Modifier,
    recentQueries: List<String>,
    searchQuery: String,
    searchResults: List<ChatFeedEntry.RealEntry>,
    onQueryChanged: (String) -> Unit,
    onRemoveRecentQuery: (position: Int) -> Unit,
    onSelectSearchResult: (ChatFeedEntry.RealEntry) -> Unit,
    isActiveByDefault: Boolean = false,
    inactiveSearchContent: @Composable () -> Unit,
) {
    // region Search bar colors
    val searchPanelBackground = MaterialTheme.branding.chatFeed.receivedBubbleBackground
    // This one colour is used for typed text, cursor and both icons, at the branding's default
    // alpha.
    val searchPanelNormalColor = MaterialTheme.branding.options.messageSearchInputBar.copy(alpha = SMIDimens.Alpha.default)
    // Placeholder text is drawn at 60% opacity of the common placeholder colour, so it reads
    // dimmer than typed text.
    val searchPanelDimmedColor = MaterialTheme.branding.common.inputPlaceholder.copy(alpha = .6f)
    // Focused and unfocused slots get identical colours, so gaining or losing focus alone never
    // changes how the bar looks.
    val searchPanelColors = SearchBarDefaults.colors(
        containerColor = searchPanelBackground,
        inputFieldColors = SearchBarDefaults.inputFieldColors(
            focusedTextColor = searchPanelNormalColor,
            unfocusedTextColor = searchPanelNormalColor,
            cursorColor = searchPanelNormalColor,
            focusedLeadingIconColor = searchPanelNormalColor,
            unfocusedLeadingIconColor = searchPanelNormalColor,
            focusedTrailingIconColor = searchPanelNormalColor,
            unfocusedTrailingIconColor = searchPanelNormalColor,
            focusedPlaceholderColor = searchPanelDimmedColor,
            unfocusedPlaceholderColor = searchPanelDimmedColor,
        )
    )
    // endregion

    var isSearchActive by remember { mutableStateOf(isActiveByDefault) }

    // The 12dp spacing separates the search bar from the inactive content, which is only present
    // while the bar is collapsed.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp12)) {
        // When inactive, the bar has 12dp horizontal padding; when active, it drops to zero so the
        // expanded bar spans the full width. Pressing the keyboard search action does nothing, so
        // the body reacts only to query changes sent through onQueryChanged.
        SearchBar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = if (!isSearchActive) SMIDimens.Padding.dp12 else SMIDimens.zero),
            query = searchQuery,
            onQueryChange = onQueryChanged,
            onSearch = { },
            active = isSearchActive,
            onActiveChange = { isSearchActive = it },
            placeholder = { SearchPlaceholderText() },
            leadingIcon = { SearchIcon() },
            trailingIcon = if (isSearchActive) {
                {
                    // One click both asks the caller to clear the query and collapses the bar. The
                    // field only empties once the caller passes an empty searchQuery back in.
                    IconButton(
                        onClick = {
                            onQueryChanged("")
                            isSearchActive = false
                        }
                    ) { ClearIcon() }
                }
            } else {
                // With no trailing icon while collapsed, the clear button is offered only in the
                // active state.
                null
            },
            colors = searchPanelColors,
        ) {
            // When Search is Opened or Active
            when {
                // This check comes before the results check, so a blank query (empty or only
                // spaces, e.g. "  ") shows recents or the no-recents placeholder even when
                // searchResults is non-empty.
                searchQuery.isBlank() -> {
                    if (recentQueries.isEmpty()) {
                        NoResultsPlaceholder(
                            title = R.string.smi_nothing_entered_in_search,
                            subTitle = R.string.smi_no_recent_searches,
                        )
                    } else {
                        RecentQueries(
                            recentQueries = recentQueries,
                            onQueryChanged = onQueryChanged,
                            removeRecentQuery = onRemoveRecentQuery,
                        )
                    }
                }
                // This branch is reached only with a non-blank query, so an empty result list here
                // means the search matched nothing.
                searchResults.isEmpty() -> {
                    NoResultsPlaceholder(
                        title = R.string.smi_no_search_results,
                        subTitle = R.string.smi_no_matching_results,
                    )
                }
                else -> {
                    SearchResults(
                        results = searchResults,
                        selectSearchResult = onSelectSearchResult,
                    )
                }
            }
        }

        // While the bar is active, its expanded body replaces this area and the caller's content
        // is not composed at all.
        if (!isSearchActive) {
            Box(modifier = Modifier.padding(horizontal = SMIDimens.Padding.dp12)) {
                inactiveSearchContent()
            }
        }
    }
}

/**
 * RecentQueries lists a "recents" header followed by one row per query. Tapping a row's text feeds
 * that query back through onQueryChanged as if typed. The close button reports the row's position
 * to removeRecentQuery.
 */
@Composable
private fun RecentQueries(
    recentQueries: List<String>,
    onQueryChanged: (String) -> Unit,
    removeRecentQuery: (position: Int) -> Unit,
) {
    val itemColor = MaterialTheme.branding.chatFeed.receivedBubbleText
    LazyColumn(
        modifier = Modifier.padding(SMIDimens.Padding.dp12),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4),
    ) {
        item {
            Text(
                text = stringResource(R.string.smi_recents),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.branding.chatFeed.receivedBubbleText,
            )
        }
        // Rows are built by count and index so the close button can report position. For example,
        // closing the third row calls removeRecentQuery(2). Duplicate query strings each get their
        // own row, since rows are addressed by index, not text.
        items(recentQueries.size) { index ->
            val recentQuery = recentQueries[index]
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onQueryChanged(recentQuery) },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = recentQuery,
                    color = itemColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
                IconButton(onClick = { removeRecentQuery(index) }) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                        tint = itemColor,
                    )
                }
            }
        }
    }
}

/**
 * SearchResults shows each result as a SearchResultItem in a lazy list with 16dp between items,
 * passing the selection callback through unchanged.
 */
@Composable
private fun SearchResults(
    results: List<ChatFeedEntry.RealEntry>,
    selectSearchResult: (ChatFeedEntry.RealEntry) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.padding(SMIDimens.Padding.dp12),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp16),
    ) {
        // Each result is handed to SearchResultItem, which decides on its own whether anything is
        // drawn.
        items(results) { result ->
            SearchResultItem(result, selectSearchResult)
        }
    }
}

/**
 * SearchResultItem draws nothing at all when getRawText returns null, so such an entry cannot be
 * seen or tapped. Otherwise the whole row is clickable and passes the entry to selectSearchResult.
 */
@Composable
internal fun SearchResultItem(entry: ChatFeedEntry.RealEntry, selectSearchResult: (ChatFeedEntry.RealEntry) -> Unit) {
    val content = entry.getRawText()
    if (content != null) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { selectSearchResult(entry) },
            horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The avatar and the footer both use the entry's displayName. The avatar's role comes
            // from the sender.
            ParticipantAvatar(
                name = entry.displayName,
                roleType = entry.sender.roleType,
            )
            // The message text sits above the footer, and the Row's bottom alignment keeps the
            // avatar level with the footer's line.
            Column(verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4)) {
                Text(
                    modifier = Modifier.padding(vertical = SMIDimens.Padding.dp2),
                    text = content,
                    style = MaterialTheme.typography.bodyMedium,
                )
                InboundFooter(
                    userName = entry.displayName,
                    time = entry.timestamp,
                )
            }
        }
    }
}

/**
 * NoResultsPlaceholder fills the available space and centres an icon, a title and a subtitle, both
 * given as string resource ids. The wide 64dp side padding keeps longer messages wrapped into a
 * narrow centred block.
 */
@Composable
private fun NoResultsPlaceholder(
    @StringRes title: Int,
    @StringRes subTitle: Int,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(
                vertical = SMIDimens.Padding.dp16,
                horizontal = SMIDimens.Padding.dp64,
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8),
        ) {
            Icon(
                painter = SMIIcons.NoSearch,
                contentDescription = null,
            )
            Text(
                text = stringResource(title),
                color = MaterialTheme.branding.chatFeed.receivedBubbleText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = stringResource(subTitle),
                color = MaterialTheme.branding.chatFeed.receivedBubbleText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Preview
@Composable
private fun SearchPanelPreview() {
    // With isActiveByDefault false, only the collapsed bar and the inactive content render. The
    // three recent queries stay hidden until the bar is opened.
    SMITheme {
        SearchPanel(
            recentQueries = List(3) { "Previous Query $it" },
            searchQuery = "",
            searchResults = emptyList(),
            onQueryChanged = {},
            onRemoveRecentQuery = {},
            onSelectSearchResult = {},
            isActiveByDefault = false,
            inactiveSearchContent = {
                Text("Inactive Search Content")
            },
        )
    }
}

@Preview
@Composable
private fun SearchPanelActiveRecentsPreview() {
    // Active with a blank query, this preview lands in the recents branch and lists these three
    // strings.
    val recentQueries = List(3) { "Recent $it" }
    SMITheme {
        SearchPanel(
            recentQueries = recentQueries,
            searchQuery = "",
            searchResults = emptyList(),
            onQueryChanged = {},
            onRemoveRecentQuery = {},
            onSelectSearchResult = {},
            isActiveByDefault = true,
            inactiveSearchContent = {
                Text("Search Content shows when active by default is false")
            },
        )
    }
}

@Preview
@Composable
private fun SearchPanelActiveResultsPreview() {
    // Preview entries are wrapped as ComposedEntry so they fit the RealEntry type. Together with
    // the non-blank query, this reaches the results branch.
    val searchResults = PreviewTestData.entryList.map { ChatFeedEntry.RealEntry.ComposedEntry(it) }
    SMITheme {
        SearchPanel(
            recentQueries = emptyList(),
            searchQuery = "test query",
            searchResults = searchResults,
            onQueryChanged = {},
            onRemoveRecentQuery = {},
            onSelectSearchResult = {},
            isActiveByDefault = true,
            inactiveSearchContent = {
                Text("Search Content shows when active by default is false")
            },
        )
    }
}

@Preview
@Composable
private fun SearchPanelNoResultsPreview() {
    // A non-blank query with empty results selects the no-matching-results placeholder. The empty
    // recents list is never consulted here.
    SMITheme {
        SearchPanel(
            recentQueries = emptyList(),
            searchQuery = "test query",
            searchResults = emptyList(),
            onQueryChanged = {},
            onRemoveRecentQuery = {},
            onSelectSearchResult = {},
            isActiveByDefault = true,
            inactiveSearchContent = {
                Text("Preview for no results state")
            },
        )
    }
}

@Composable
private fun SearchPlaceholderText() {
    // The placeholder appears in the field only while the query is empty.
    Text(text = stringResource(R.string.smi_message_search_placeholder))
}

@Composable
private fun SearchIcon() {
    // The leading search icon is decorative and has no content description.
    Icon(painter = SMIIcons.Search, contentDescription = null)
}

/**
 * ClearIcon is the content of the clear button, so it carries an accessibility description for
 * screen readers.
 */
@Composable
private fun ClearIcon() {
    Icon(
        painter = SMIIcons.Cancel,
        contentDescription = stringResource(R.string.smi_message_search_clear_search_text_accessibility),
    )
}
