/*
 * Renders a pre-chat choice-list field as a dropdown and keeps the chosen value in the field's
 * userInput. On first composition it adds a "none" entry, sorts entries by order and resolves the
 * starting index from a prior answer or a default. On later recompositions it derives the index
 * from userInput again. Picking an item writes userInput and, when errors are shown, re-validates
 * the field.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.fields

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.salesforce.android.smi.network.data.domain.prechat.PreChatErrorType
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListField
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListValue
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.prechat.components.FormDropdownMenu
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToLabel
import com.salesforce.android.smi.ui.internal.theme.SMITheme

/**
 * A Choice List [ChoiceListField] item view.
 *
 * @param preChatField [ChoiceListField] to be rendered.
 * @param displayValidationErrors [boolean] indicating whether form validation should be done.
 */
@Composable
fun PreChatSelectionField(
    modifier: Modifier = Modifier,
    preChatField: ChoiceListField,
    displayValidationErrors: Boolean = false,
    readOnly: Boolean = false
) {
    // Index into the sorted list held in choiceListValues, not into the field's own choice list.
    val selection = remember { mutableIntStateOf(0) }
    val initialized = remember { mutableStateOf(false) }

    // Keyed on displayValidationErrors, so the local error resets to the field's errorType
    // whenever that flag changes.
    val validationError = remember(displayValidationErrors) {
        mutableStateOf(preChatField.errorType)
    }
    // Remembered without a key, so the list built at first composition is kept for the life of
    // this composable.
    val choiceListValues = remember {
        mutableStateOf(preChatField.choiceList?.choiceListValues)
    }

    // Runs once, because stringResource must be read inside composition to build the "none" entry.
    if (!initialized.value) {
        // The added entry has order -1, so with entries ordered 1 and 2 it sorts to index 0.
        choiceListValues.value = choiceListValues.value?.plus(
                ChoiceListValue(-1, "", "", true, stringResource(R.string.smi_pre_chat_choice_list_none))
            )?.sortedBy { it.order }
        // An answer already given is selected again; otherwise, if several entries are marked
        // default, lastOrNull picks the one that is last after sorting.
        selection.intValue = choiceListValues.value?.let { choiceList ->
            val indexOfDefault = choiceList.lastOrNull { choiceListValue ->
                if (preChatField.userInput.isEmpty()) choiceListValue.isDefaultValue else choiceListValue.choiceListValueName == preChatField.userInput
            }?.let { defaultValue ->
                choiceList.indexOf(defaultValue)
            }
            indexOfDefault ?: -1
        } ?: 0

        // Stores the resolved name in the field, so it holds the shown selection even if the user
        // never picks an item.
        preChatField.userInput = choiceListValues.value?.get(selection.intValue)?.choiceListValueName ?: ""
        initialized.value = true
    } else {
        // If userInput has changed elsewhere, the dropdown follows it.
        selection.intValue = choiceListValues.value?.indexOfFirst { it.choiceListValueName == preChatField.userInput } ?: 0
    }

    // Nothing is rendered when the field has no choice list.
    choiceListValues.value?.let { data ->
        FormDropdownMenu(
            modifier = modifier,
            enabled = !readOnly,
            label = preChatField.mapToLabel(),
            items = data,
            validationError = validationError.value,
            displayValidationErrors = displayValidationErrors,
            selectedIndex = selection.intValue,
            onItemSelected = { i, choiceListValue ->
                selection.intValue = i
                preChatField.userInput = choiceListValue.choiceListValueName

                if (displayValidationErrors) {
                    // The result goes to both the field and local state, so the form keeps it and
                    // the dropdown recomposes with it.
                    preChatField.errorType = preChatField.validate()
                    validationError.value = preChatField.errorType
                }
            },
        )
    }
}

@Composable
private fun PreChatSelectionFieldPreview() {
    // Starts with a RequiredField error so the preview shows the error styling.
    val choiceListField = PreviewTestData.choiceListField.also { it.errorType = PreChatErrorType.RequiredField }
    SMITheme {
        PreChatSelectionField(
            preChatField = choiceListField,
            displayValidationErrors = true,
        )
    }
}
