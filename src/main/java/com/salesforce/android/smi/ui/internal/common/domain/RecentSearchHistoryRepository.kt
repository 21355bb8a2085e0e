/*
 * Keeps one process-wide list of recent queries in a state flow, which screens observe and change
 * through the two update methods.
 */
package com.salesforce.android.smi.ui.internal.common.domain

import com.salesforce.android.smi.common.internal.util.SingletonHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Search queries the user chose a result for, newest first, kept in memory for the process.
 */
internal class RecentSearchHistoryRepository private constructor() {
    private val _recentQueries = MutableStateFlow<List<String>>(emptyList())
    val recentQueries: Flow<List<String>> = _recentQueries

    /**
     * Removes any earlier copy before prepending, so each query appears once: adding b to [a, b,
     * c] gives [b, a, c].
     */
    fun addRecentQuery(query: String) = _recentQueries.update { listOf(query) + (it - query) }

    fun removeRecentQuery(index: Int) = _recentQueries.update { it.filterIndexed { position, _ -> position != index } }

    companion object : SingletonHolder<RecentSearchHistoryRepository, Unit>({ RecentSearchHistoryRepository() })
}
