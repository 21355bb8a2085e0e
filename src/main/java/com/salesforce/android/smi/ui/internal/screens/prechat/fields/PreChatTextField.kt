/*
 * Renders one pre-chat form field as an outlined text field bound to a PreChatField, writing each
 * edit back into the field after trimming it to the field's maxLength. Local Compose state holds
 * the cursor-aware text and the current error type, and both feed the border's error state and the
 * supporting text. While displayValidationErrors is true, every edit revalidates the field and
 * refreshes that error state. The supporting text shows a length counter near the limit and the
 * mapped error message through PreChatValidationError, which draws nothing unless errors are to be
 * displayed.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.fields

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit

import com.salesforce.android.smi.network.data.domain.prechat.PreChatErrorType
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToLabel
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToString
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
internal fun PreChatTextField(
    modifier: Modifier = Modifier,
    preChatField: PreChatField,
    readOnly: Boolean = false,
    displayValidationErrors: Boolean = false,
    keyboardActions: KeyboardActions,
    imeOptions: ImeOptions
) {
    val prechatBranding = MaterialTheme.branding.preChat
    // Seeded once from preChatField.userInput with the cursor placed after the last character;
    // remember has no keys, so later changes to userInput made elsewhere are not picked up here.
    var textFieldValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = preChatField.userInput,
                selection = TextRange(preChatField.userInput.length)
            )
        )
    }
    // Keyed on displayValidationErrors, so flipping that flag re-reads preChatField.errorType.
    // isError below tests this value alone, so the border can turn red while the message text
    // stays hidden.
    var errorType by remember(displayValidationErrors) { mutableStateOf(preChatField.errorType) }
    val label = preChatField.mapToLabel()

    Column {
        val colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = prechatBranding.prechatText,
            unfocusedTextColor = prechatBranding.prechatText,
            disabledTextColor = prechatBranding.prechatText,

            focusedContainerColor = prechatBranding.prechatInputBackground,
            unfocusedContainerColor = prechatBranding.prechatInputBackground,
            errorContainerColor = prechatBranding.prechatInputBackground,

            focusedBorderColor = prechatBranding.prechatTextActive,
            disabledBorderColor = prechatBranding.prechatBorder,
            errorBorderColor = prechatBranding.prechatError,

            focusedLabelColor = prechatBranding.prechatTextActive,
            unfocusedLabelColor = prechatBranding.prechatText,
            disabledLabelColor = prechatBranding.prechatText,

            errorPlaceholderColor = prechatBranding.prechatError,
        )

        // onValueChange applies take(maxLength) to every edit, so pasted text is cut rather than
        // rejected: with maxLength 10, a 14-character paste keeps only the first 10 characters.
        // The trimmed text is stored on both the field and local state.
        OutlinedTextField(
            value = textFieldValue,
            onValueChange = { newInput ->
                val maxLength = preChatField.maxLength
                val filteredInput = newInput.copy(text = newInput.text.take(maxLength))
                preChatField.userInput = filteredInput.text
                textFieldValue = filteredInput
                if (displayValidationErrors) {
                    // Validation runs only while errors are displayed. The result is stored on the
                    // field and mirrored into local state so that isError and the message
                    // recompose.
                    preChatField.errorType = preChatField.validate()
                    errorType = preChatField.errorType
                }
            },
            modifier = modifier,
            enabled = !readOnly,
            readOnly = readOnly,
            label = { Text(label) },
            supportingText = {
                if (!readOnly) {
                    // The counter and error message are built only for editable fields, so
                    // read-only fields show no supporting text.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Transparent),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val maxLength = preChatField.maxLength
                        // Converted to Double so the ratio is not integer division. With maxLength
                        // 10, 7 characters gives 0.7 and no counter, while 8 gives 0.8 and shows
                        // the counter. With maxLength 0, input is always trimmed to empty, 0.0/0
                        // is NaN, and the comparison is false.
                        val currentLength = textFieldValue.text.length.toDouble()
                        // The character counter is shown once 80% of the limit is reached
                        val maxLengthText = if (currentLength / maxLength >= 0.8) {
                            maxLength
                        } else {
                            null
                        }
                        // The counter uses the Material colorScheme error color rather than the
                        // branding error color used for validation messages.
                        maxLengthText?.let {
                            Text(
                                text = stringResource(
                                    com.salesforce.android.smi.ui.R.string.smi_form_message_divider,
                                    textFieldValue.text.length,
                                    it
                                ),
                                modifier = Modifier.background(Color.Transparent),
                                color = MaterialTheme.colorScheme.error,
                                textAlign = TextAlign.End,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // A null mapping shows no message, and PreChatValidationError still hides
                        // the text unless displayValidationErrors is true.
                        errorType.mapToString()?.let {
                            PreChatValidationError(
                                displayValidationErrors = displayValidationErrors,
                                text = it
                            )
                        }
                    }
                }
            },
            isError = errorType != PreChatErrorType.None,
            keyboardOptions = KeyboardOptions(
                keyboardType = imeOptions.keyboardType,
                imeAction = imeOptions.imeAction
            ),
            keyboardActions = keyboardActions,
            colors = colors
        )
    }
}

/**
 * Shows a validation message in the branded error color and label-small size, or nothing at all
 * when displayValidationErrors is false.
 */
@Composable
internal fun PreChatValidationError(
    displayValidationErrors: Boolean = false,
    text: String,
    color: Color = MaterialTheme.branding.preChat.prechatError,
    fontSize: TextUnit = MaterialTheme.typography.labelSmall.fontSize
) {
    if (displayValidationErrors) {
        Text(
            text = text,
            color = color,
            fontSize = fontSize
        )
    }
}

/**
 * Design-time preview of an editable field without validation messages, using sample field data
 * inside SMITheme so that the branding colors resolve.
 */
@Preview
@Composable
private fun PreChatTextFieldPreview() {
    val preChatField = PreviewTestData.preChatField
    SMITheme {
        PreChatTextField(
            modifier = Modifier,
            preChatField = preChatField,
            readOnly = false,
            displayValidationErrors = false,
            keyboardActions = KeyboardActions(),
            imeOptions = ImeOptions()
        )
    }
}
