/*
 * Returns a lambda that, each time it runs, first sends an empty query to onQueryChanged and then
 * sets isSearchActive to false.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

import androidx.compose.runtime.MutableState
import com.salesforce.android.smi.ui.internal.common.domain.extensions.EMPTY_STRING

internal fun SearchPanelClearAction(
    onQueryChanged: (String) -> Unit,
    isSearchActive: MutableState<Boolean>,
): () -> Unit = {
    onQueryChanged(String.EMPTY_STRING)
    isSearchActive.value = false
}
