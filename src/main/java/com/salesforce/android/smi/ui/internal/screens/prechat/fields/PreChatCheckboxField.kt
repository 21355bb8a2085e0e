/*
 * Shows one pre-chat form field as a checkbox by placing FormCheckbox in a full-width Column
 * aligned to the top and start. The field, read-only flag and validation-error flag pass straight
 * through, and a preview draws it with sample data inside SMITheme.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.fields

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.prechat.components.FormCheckbox
import com.salesforce.android.smi.ui.internal.theme.SMITheme

/**
 * Both flags default to false, so a caller that omits them gets an editable checkbox with
 * validation errors hidden.
 */
@Composable
internal fun PreChatCheckboxField(
    modifier: Modifier = Modifier,
    preChatField: PreChatField,
    readOnly: Boolean = false,
    displayValidationErrors: Boolean = false,
) {
    // fillMaxWidth is added onto the caller's modifier rather than replacing it.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FormCheckbox(
            formField = preChatField,
            displayValidationErrors = displayValidationErrors,
            readOnly = readOnly
        )
    }
}

@Preview
@Composable
private fun PreChatCheckboxFieldPreview() {
    val preChatField = PreviewTestData.preChatField
    SMITheme {
        // Only the field is passed, so the preview shows the default editable state with no
        // errors.
        PreChatCheckboxField(
            modifier = Modifier,
            preChatField = preChatField
        )
    }
}
