/*
 * Draws participant client menu options as a card of tappable rows, coloring the card, each row's
 * text and its pressed state from the theme's branding options. ClientMenu puts one CardMenuItem
 * per option inside CardMenu and hands the tapped option to the caller's callback. The preview
 * feeds it three sample options inside SMITheme.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.internal.common.component.CardMenu
import com.salesforce.android.smi.ui.internal.common.component.CardMenuItem
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The callback gets the tapped option typed as the base OptionItem, so the caller acts on the
 * selection while this function keeps no state of its own.
 */
@Composable
internal fun ClientMenu(
    modifier: Modifier = Modifier,
    menuItems: List<OptionItem.TypedOptionItem.ParticipantClientMenuOptionItem>,
    onSelectMenuItem: (item: OptionItem) -> Unit,
) {
    // The card and every row use the same branded background, so rows blend into the card and only
    // the pressed color sets a row apart.
    CardMenu(
        modifier = modifier,
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.branding.options.participantClientMenuItemBackground,
            ),
    ) {
        // Items render in list order. An empty list draws only the card with no items, and a
        // single item is also the last, so it gets no divider below.
        menuItems.forEachIndexed { index, item ->
            CardMenuItem(
                text = item.title,
                textStyle =
                    MaterialTheme.typography.titleSmall.copy(
                        fontWeight = FontWeight.Normal,
                    ),
                textAlign = TextAlign.Start,
                colors =
                    ButtonDefaults.textButtonColors(
                        containerColor = MaterialTheme.branding.options.participantClientMenuItemBackground,
                        contentColor = MaterialTheme.branding.options.participantClientMenuItemText,
                    ),
                // Only the last item has no divider below it
                isLastItem = index + 1 == menuItems.size,
                pressedColor = MaterialTheme.branding.options.participantClientMenuItemFocusBackground,
                onClick = { onSelectMenuItem(item) },
            )
        }
    }
}

@Preview
@Composable
private fun ClientMenuPreview() {
    // Builds options with ids "item0" to "item2" and titles "Title 0" to "Title 2", all with a
    // null value.
    val menuItems =
        List(3) {
            OptionItem.TypedOptionItem.ParticipantClientMenuOptionItem(
                id = "item$it",
                value = null,
                title = "Title $it",
            )
        }
    // ClientMenu reads its colors from MaterialTheme.branding, so the preview runs it inside
    // SMITheme.
    SMITheme {
        // The empty trailing lambda is the selection callback, so taps do nothing in the preview.
        ClientMenu(menuItems = menuItems) {}
    }
}
