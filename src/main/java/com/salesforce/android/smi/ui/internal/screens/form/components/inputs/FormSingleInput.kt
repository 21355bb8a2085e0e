/*
 * Renders one form input: first its hint text as a title, then the field that matches the input's
 * subtype, each field given the same validation error.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components.inputs

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
fun FormSingleInput(
    input: Input,
    validationError: Input.ValidationError?,
    onInputChanged: () -> Unit
) {
    // A null hint adds no title line.
    input.hintText?.let {
        Text(
            text = it,
            color = MaterialTheme.branding.form.formTitleText,
        )
    }
    // Only text inputs receive onInputChanged, so select, option picker and date inputs report
    // nothing through it, and any other subtype shows just the hint.
    when (input) {
        is Input.SelectInput -> {
            FormSelectInput(
                selectInput = input,
                validationError = validationError,
            )
        }

        is Input.OptionPickerInput -> {
            FormOptionPickerInput(
                optionPickerInput = input,
                validationError = validationError,
            )
        }

        is Input.TextInput -> {
            FormTextInput(
                textInput = input,
                validationError = validationError,
                onInputChanged = onInputChanged,
            )
        }

        is Input.DatePickerInput -> {
            FormDatePickerInput(
                dateInput = input,
                validationError = validationError,
            )
        }

        else -> {}
    }
}
