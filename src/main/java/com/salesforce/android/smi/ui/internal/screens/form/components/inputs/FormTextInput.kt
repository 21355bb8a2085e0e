/*
 * Shows one text field of a form as a Material outlined text field and keeps the form input's
 * value in step with what the user types. The composable holds editing state per input id, trims
 * each edit to the input's maximum character count and writes the shown text back into the input
 * during composition. After each edit it calls the caller's callback. Beneath the field it shows
 * the mapped validation error and, near the limit, a character counter. A private mapper turns the
 * form's keyboard kind into a Compose keyboard type, and a preview renders the field with sample
 * data.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.form.util.mapToString
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
internal fun FormTextInput(
    modifier: Modifier = Modifier,
    textInput: Input.TextInput,
    validationError: Input.ValidationError?,
    onInputChanged: () -> Unit,
) {
    // State is keyed on the input id, so a different input starts fresh from its stored value
    // while recompositions for the same id keep the typed text and selection; a null value seeds
    // empty text with the cursor at 0, otherwise the cursor sits after the last character.
    val state = remember(textInput.id) {
        mutableStateOf(
            TextFieldValue(
                text = textInput.value ?: "",
                selection = TextRange(textInput.value?.length ?: 0),
            )
        )
    }

    // Runs on every composition, so the input object carries exactly the text on screen, already
    // trimmed to the limit.
    textInput.value = state.value.text

    // Any type other than Multiline, including null, gives a single-line field.
    val isSingleLine =
        textInput.textInputType != Input.TextInput.TextInputType.Multiline

    // Only an explicit true marks the field as required; null counts as optional.
    val label = if (textInput.required == true) {
        stringResource(id = R.string.smi_form_message_required, textInput.label.title)
    } else {
        textInput.label.title
    }

    // Edits beyond the limit are cut from the end: with a maximum of 10, pasting 14 characters
    // keeps the first 10. The new selection is kept as given. The state is stored before the
    // callback fires.
    OutlinedTextField(
        modifier = modifier.fillMaxWidth(),
        value = state.value,
        onValueChange = { newState ->
            val processedState = textInput.maximumCharacterCount?.let { max ->
                newState.copy(text = newState.text.substring(0, minOf(max, newState.text.length)))
            } ?: newState
            state.value = processedState
            onInputChanged()
        },
        label = { Text(label) },
        placeholder = { textInput.placeholder?.let { Text(it) } },
        supportingText = {
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                val context = LocalContext.current
                // A missing error gives an empty string, so the row keeps its layout and the
                // counter stays at the end.
                val errorString = validationError.mapToString(context) ?: ""
                // The weight lets the error text take the spare width and wrap, pushing the
                // counter to the right edge.
                Text(
                    text = errorString,
                    modifier = Modifier.weight(1f)
                )
                textInput.maximumCharacterCount?.let {
                    // The length is divided as a double so the ratio is not cut to a whole number:
                    // with a limit of 50, the counter appears at 40 characters because 40 / 50.0 =
                    // 0.8.
                    if (state.value.text.length / it.toDouble() >= 0.8) {
                        // Character counter, shown once 80% of the limit is reached
                        val hintColor = validationError?.let { MaterialTheme.colorScheme.error }
                            ?: MaterialTheme.branding.form.formInputFooterLabel
                        // The counter takes the error color whenever a validation error exists,
                        // and the branded footer color otherwise.
                        Text(
                            text = stringResource(
                                id = R.string.smi_form_message_divider,
                                state.value.text.length,
                                it
                            ),
                            color = hintColor,
                            textAlign = TextAlign.End,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        },
        prefix = { textInput.prefixText?.let { Text(it) } },
        isError = validationError != null,
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = mapToKeyboardType(textInput.keyboardType)
        ),
        singleLine = isSingleLine,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.branding.form.formInputText,
            unfocusedTextColor = MaterialTheme.branding.form.formInputText,

            // Colors of active and inactive textfields
            focusedBorderColor = MaterialTheme.branding.form.formInputBorderActive,
            unfocusedBorderColor = MaterialTheme.branding.form.formInputBorder,
            errorBorderColor = MaterialTheme.branding.form.formInputBorderError,

            focusedLabelColor = MaterialTheme.branding.form.formTitleText,
            unfocusedLabelColor = MaterialTheme.branding.form.formTitleText
        )
    )
}

/**
 * A null kind falls back to plain text, as do Default, NamePhonePad, Twitter and WebSearch.
 * NumbersAndPunctuation and DecimalPad both map to Decimal.
 */
private fun mapToKeyboardType(keyboardType: Input.TextInput.TextKeyboardType?): KeyboardType =
    when (keyboardType) {
        null -> KeyboardType.Text
        Input.TextInput.TextKeyboardType.Default -> KeyboardType.Text
        Input.TextInput.TextKeyboardType.AsciiCapable -> KeyboardType.Ascii
        Input.TextInput.TextKeyboardType.NumbersAndPunctuation -> KeyboardType.Decimal
        Input.TextInput.TextKeyboardType.URL -> KeyboardType.Uri
        Input.TextInput.TextKeyboardType.NumberPad -> KeyboardType.Number
        Input.TextInput.TextKeyboardType.PhonePad -> KeyboardType.Phone
        Input.TextInput.TextKeyboardType.NamePhonePad -> KeyboardType.Text
        Input.TextInput.TextKeyboardType.EmailAddress -> KeyboardType.Email
        Input.TextInput.TextKeyboardType.DecimalPad -> KeyboardType.Decimal
        Input.TextInput.TextKeyboardType.Twitter -> KeyboardType.Text
        Input.TextInput.TextKeyboardType.WebSearch -> KeyboardType.Text
    }

@Preview
@Composable
private fun FormTextInputPreview() {
    // Uses the shared sample input with no error and a no-op callback, wrapped in the SDK theme so
    // the branding colors resolve.
    val input = PreviewTestData.input
    SMITheme {
        FormTextInput(
            textInput = input,
            validationError = null,
            onInputChanged = {}
        )
    }
}
