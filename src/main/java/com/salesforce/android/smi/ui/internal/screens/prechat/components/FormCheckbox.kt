/*
 * Renders a pre-chat form field as a labelled checkbox and keeps the field's user input and error
 * type in step with the box. The checked state lives in local Compose state seeded from the field,
 * and each toggle writes it back to the field. Validation reruns on a toggle only while errors are
 * being displayed. The message beneath the box comes from the stored error type.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.salesforce.android.smi.network.data.domain.prechat.FormField
import com.salesforce.android.smi.ui.internal.screens.prechat.fields.PreChatValidationError
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToChecked
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToLabel
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToString
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
internal fun FormCheckbox(
    formField: FormField,
    modifier: Modifier = Modifier,
    displayValidationErrors: Boolean = false,
    readOnly: Boolean = false,
) {
    // Keyed on displayValidationErrors, so turning error display on or off re-seeds the shown
    // error from the field's stored errorType rather than keeping the old local value.
    val (errorType, setErrorType) = remember(displayValidationErrors) { mutableStateOf(formField.errorType) }

    // Not keyed, so the box is seeded from the field only on first composition. After that, only
    // onCheckedChange changes it.
    val (checked, setChecked) = remember { mutableStateOf(formField.mapToChecked()) }

    // Only a checked box counts as user input
    formField.userInput = if (checked.toString() == "true") checked.toString() else ""

    val label = formField.mapToLabel()

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = {
                setChecked(it)
                formField.userInput = it.toString()

                if (displayValidationErrors) {
                    // The result is stored on the field as well as in local state, so it survives
                    // the key-driven re-seed above.
                    formField.errorType = formField.validate()
                    setErrorType(formField.errorType)
                }
            },
            modifier = modifier,
            enabled = !readOnly,
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.branding.preChat.prechatTextActive,
                uncheckedColor = MaterialTheme.branding.preChat.prechatBorder,
                disabledCheckedColor = MaterialTheme.branding.preChat.prechatDisabled,
            ),
        )
        Text(
            text = label,
            color = MaterialTheme.branding.preChat.prechatText,
        )
    }

    val errorText = errorType.mapToString()
    if (errorText != null) {
        PreChatValidationError(displayValidationErrors, errorText)
    }
}
