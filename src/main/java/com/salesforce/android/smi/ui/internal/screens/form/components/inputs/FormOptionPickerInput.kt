/*
 * Renders a form option picker as a single-choice list. The current selection is remembered per
 * input id and copied into the input's value on each recomposition.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components.inputs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input.OptionPickerInput
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input.ValidationError
import com.salesforce.android.smi.ui.internal.theme.SMIIcons

@Composable
fun FormOptionPickerInput(optionPickerInput: OptionPickerInput, validationError: ValidationError?) {
    // Keyed on id, so a different input reusing this slot starts from its own stored value instead
    // of the previous selection.
    val selectedOptionItem = remember(optionPickerInput.id) { mutableStateOf(optionPickerInput.value) }

    // Update the value with the most recent selected item.
    optionPickerInput.value = selectedOptionItem.value
    FormOptionPicker(
        optionItems = optionPickerInput.optionItems,
        selectedOptionItem = selectedOptionItem.value,
        validationError = validationError,
        icon = SMIIcons.Check
    ) {
        // Tapping the selected item again clears the choice to null, and any other item replaces
        // it.
        selectedOptionItem.value = if (selectedOptionItem.value == it) null else it
    }
}
