/*
 * Renders a pre-chat form field as a read-only outlined text field that opens a dropdown list of
 * choice labels. Expansion and the chosen index live in local Compose state. Picking an entry
 * stores its index, reports the index and value to the caller, then closes the menu. The error
 * outline follows the validation error type, while any mapped message is handed to
 * PreChatValidationError with the display flag. A preview wires the field to its own index state
 * through the callback.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.network.data.domain.prechat.PreChatErrorType
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListValue
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.prechat.fields.PreChatValidationError
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToString
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The caller supplies the items and receives each selection; selectedIndex only seeds the local
 * selection, and -1 (the default) means nothing is chosen.
 */
@Suppress("LongParameterList")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FormDropdownMenu(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String,
    items: List<ChoiceListValue>,
    validationError: PreChatErrorType = PreChatErrorType.None,
    displayValidationErrors: Boolean,
    selectedIndex: Int = -1,
    onItemSelected: (Int, ChoiceListValue) -> Unit
) {
    // Toggled by the anchor through onExpandedChange, and set to false on dismiss or after an item
    // is chosen.
    var expanded by remember { mutableStateOf(false) }
    // remember has no key, so selectedIndex is read only on first composition; later changes to
    // the argument do not replace this value.
    var selectedItem by remember { mutableIntStateOf(selectedIndex) }
    val brandingColors = MaterialTheme.branding.preChat

    // Layout & text field customization
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ExposedDropdownMenuBox(
            modifier = modifier.height(IntrinsicSize.Min),
            expanded = expanded,
            onExpandedChange = { expanded = !expanded }
        ) {
            // getOrNull turns -1 or any index past the end into an empty string; for example, with
            // 3 items and selectedItem 5, the field shows "".
            val selectedText = items.getOrNull(selectedItem)?.label ?: ""
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // readOnly with a no-op onValueChange means the text changes only through
                // selection, and menuAnchor ties the menu's position and tap handling to this
                // field.
                OutlinedTextField(
                    value = selectedText,
                    onValueChange = { /* Read-only field */ },
                    readOnly = true,
                    label = { Text(text = label) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedLabelColor = brandingColors.prechatText,
                        focusedLabelColor = brandingColors.prechatTextActive,
                        unfocusedTextColor = brandingColors.prechatText,
                        focusedTextColor = brandingColors.prechatText,
                        errorBorderColor = brandingColors.prechatError,
                        errorPlaceholderColor = brandingColors.prechatError,
                        focusedBorderColor = brandingColors.prechatTextActive,
                        disabledBorderColor = brandingColors.prechatBorder,
                        disabledLabelColor = brandingColors.prechatText,
                        disabledTextColor = brandingColors.prechatText,
                        unfocusedContainerColor = brandingColors.prechatInputBackground,
                        focusedContainerColor = brandingColors.prechatInputBackground,
                        errorContainerColor = brandingColors.prechatInputBackground
                    ),
                    isError = !(validationError == PreChatErrorType.None),
                    enabled = enabled,
                    supportingText = {
                        validationError.mapToString()?.let { PreChatValidationError(displayValidationErrors, it) }
                    },
                    modifier = modifier.menuAnchor()
                        .fillMaxWidth()
                )
                // Dismissing only closes the menu, leaving the current selection and the caller
                // untouched.
                ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, modifier = modifier.fillMaxWidth()) {
                    // The click handler derives the index with indexOf, which returns the first
                    // element equal to the option, so equal entries report the earliest position.
                    // The handler then stores the index before calling onItemSelected and closing
                    // the menu.
                    items.forEach { selectionOption ->
                        DropdownMenuItem(
                            text = { Text(text = selectionOption.label) },
                            onClick = {
                                selectedItem = items.indexOf(selectionOption)
                                onItemSelected(items.indexOf(selectionOption), selectionOption)
                                expanded = false
                            }
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun FormDropdownMenuPreview() {
    // Starts at -1 so the preview opens with an empty field, and the callback writes each chosen
    // index back into this state.
    var selectedItemIndex by remember { mutableIntStateOf(-1) }
    SMITheme {
        FormDropdownMenu(
            modifier = Modifier
                .fillMaxWidth(),
            label = "Test",
            items = PreviewTestData.choiceListField.choiceList!!.choiceListValues,
            displayValidationErrors = true,
            selectedIndex = selectedItemIndex
        ) { index, _ ->
            selectedItemIndex = index
        }
    }
}
