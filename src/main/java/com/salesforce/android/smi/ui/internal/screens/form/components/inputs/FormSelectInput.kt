/*
 * Renders a select input as an option picker with a check icon, keeping the chosen items in
 * Compose state keyed by the input's id. A tap toggles an option, and each recomposition writes
 * the selection back into the input's value.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components.inputs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.ui.internal.theme.SMIIcons

@Composable
fun FormSelectInput(selectInput: Input.SelectInput, validationError: Input.ValidationError?) {
    // Keyed on the id, so the state is re-seeded from the input's stored value when a different
    // input is shown.
    val selectState = remember(selectInput.id) {
        mutableStateOf<List<OptionItem.TypedOptionItem.TitleOptionItem>>(selectInput.value)
    }

    // Keeps the input's value in step with the state, so the toggle below starts from the current
    // selection.
    selectInput.value = selectState.value

    FormOptionPicker(
        optionItems = selectInput.optionItems,
        selectedOptionItems = selectState.value,
        validationError = validationError,
        icon = SMIIcons.Check,
        onItemSelected = { option ->
            val newValue = selectInput.value.toMutableList()

            val selectedEntry = newValue.withIndex().firstOrNull {
                it.value.optionId == option.optionId
            }

            if (selectedEntry != null) {
                // Tapping an option that is already chosen deselects it, in both single and
                // multiple selection.
                newValue.removeAt(selectedEntry.index)
            } else {
                when (selectInput.multipleSelection) {
                    true -> {
                        newValue.add(option)
                    }

                    false -> {
                        // Single selection replaces the choice: with [A] chosen, tapping B gives
                        // [B].
                        newValue.clear()
                        newValue.add(option)
                    }
                }
            }
            selectState.value = newValue
        }
    )
}
