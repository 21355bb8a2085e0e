/*
 * Renders a form input as a vertical group of outlined option buttons. Selected options get a
 * distinct border color and a check icon, and an optional validation message appears under the
 * list. The single-selection overload turns its nullable choice into a list of zero or one items
 * and hands it to the list overload, so both share one rendering path. The caller owns the
 * selection: a tap only reports the tapped item through onItemSelected, and the picker redraws
 * from whatever selection is passed back in.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components.inputs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.screens.form.util.mapToString
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
internal fun FormOptionPicker(
    optionItems: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    selectedOptionItem: OptionItem.TypedOptionItem.TitleOptionItem?,
    validationError: Input.ValidationError?,
    icon: Painter = SMIIcons.Check,
    onItemSelected: (OptionItem.TypedOptionItem.TitleOptionItem) -> Unit,
) {
    // A null selection becomes an empty list, so no row matches and every row draws as unselected.
    val selectedOptionItems = selectedOptionItem?.let { listOf(it) } ?: emptyList()
    FormOptionPicker(
        optionItems,
        selectedOptionItems,
        validationError,
        icon,
        onItemSelected
    )
}

/**
 * Multi-selection variant that does the actual drawing; selectedOptionItems may hold any number of
 * items, including none.
 */
@Composable
internal fun FormOptionPicker(
    optionItems: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    selectedOptionItems: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    validationError: Input.ValidationError?,
    icon: Painter = SMIIcons.Check,
    onItemSelected: (OptionItem.TypedOptionItem.TitleOptionItem) -> Unit,
) {
    // selectableGroup marks the column as one selection group for accessibility services; the
    // spacedBy arrangement also separates the trailing error text from the last option.
    Column(
        modifier = Modifier.selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4),
        horizontalAlignment = Alignment.Start,
    ) {
        // A row counts as selected when any selected item has the same optionId, so other fields
        // of the selected items are ignored; two options sharing an optionId would both show as
        // selected.
        optionItems.forEach { item ->
            val selected = selectedOptionItems.find { it.optionId == item.optionId } != null

            Row(modifier = Modifier.fillMaxWidth()) {
                // Every click reports the row's item, even when it is already selected, so
                // toggling off or replacing the choice is up to the caller.
                OutlinedButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(SMIDimens.zero),
                    onClick = { onItemSelected(item) },
                    shape = RoundedCornerShape(SMIDimens.Radius.dp4),
                    colors = ButtonDefaults.outlinedButtonColors(
                        MaterialTheme.branding.form.formOptionButtonBackground
                    ),
                    border = BorderStroke(
                        SMIDimens.Stroke.dp1,
                        getSelectionColor(selected)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(SMIDimens.Padding.dp16)
                    ) {
                        Text(
                            text = item.titleItem.title,
                            color = MaterialTheme.branding.form.formOptionButtonText,
                            textAlign = TextAlign.Start
                        )
                    }

                    // Inside the button's row content, a weight of 1f takes the leftover width
                    // between the title and the icon column, pushing the icon column toward the
                    // trailing edge.
                    Spacer(Modifier.weight(1f))

                    // Top and End alignment place the check in the upper trailing corner. The
                    // column is laid out even for unselected rows, so the layout does not shift
                    // when selection changes.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.End,
                    ) {
                        // Only selected rows draw the icon, and its content description is read
                        // from a string resource.
                        if (selected) {
                            Icon(
                                painter = icon,
                                contentDescription = stringResource(R.string.smi_carousel_selected_icon_accessibility),
                                modifier = Modifier
                                    .width(SMIDimens.Icon.dp24)
                                    .height(SMIDimens.Icon.dp24),
                                tint = MaterialTheme.branding.form.formOptionButtonIcon,
                            )
                        }
                    }
                }
            }
        }
        // Error text appears only when validationError is present and mapToString yields a
        // non-null string for the current context.
        validationError?.mapToString(LocalContext.current)?.let {
            Text(
                text = it,
                color = MaterialTheme.branding.form.formOptionTextError,
            )
        }
    }
}

@Composable
private fun getSelectionColor(selected: Boolean): Color {
    return if (selected) {
        MaterialTheme.branding.form.formOptionButtonBorderSelected
    } else {
        MaterialTheme.branding.form.formOptionButtonBorder
    }
}
