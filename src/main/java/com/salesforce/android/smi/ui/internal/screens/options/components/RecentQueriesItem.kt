/*
 * Draws one row of a lazy list of recent queries. Tapping the query text sends that string to
 * onQueryChanged. Tapping the trailing delete icon passes the row's index to removeRecentQuery.
 * The caller owns the list and decides what each callback does; this composable only reads the
 * entry at index.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.SMIIcons

@Composable
internal fun LazyItemScope.RecentQueriesItem(
    index: Int,
    recentQueries: List<String>,
    itemColor: Color,
    onQueryChanged: (String) -> Unit,
    removeRecentQuery: (Int) -> Unit,
) {
    // index must be within recentQueries, or this lookup throws IndexOutOfBoundsException. Reading
    // the string once gives the label and the click handler the same value.
    val recentQuery = recentQueries[index]
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text button all the width left over after the icon button, so a
        // long query wraps instead of pushing the delete icon out of the row.
        TextButton(
            onClick = { onQueryChanged(recentQuery) },
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.textButtonColors(
                contentColor = itemColor,
            ),
        ) {
            Text(
                text = recentQuery,
                modifier = Modifier
                    .weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Start,
            )
        }

        // Only the position is passed, so if the list holds duplicate strings, the caller learns
        // which row was tapped.
        IconButton(
            onClick = { removeRecentQuery(index) },
        ) {
            Icon(
                painter = SMIIcons.Delete,
                contentDescription = stringResource(R.string.smi_message_search_clear_search_text_accessibility),
                tint = itemColor,
            )
        }
    }
}
