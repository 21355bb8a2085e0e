/*
 * Shows one step of a multi-section form, with the current single-input section filling the space
 * above a footer row that holds a back button, a progress bar and a forward button. Validation
 * state is held locally and reset whenever a different section is passed in. It is written only
 * when the forward button is pressed, then handed down to FormMessageSection for display.
 * Navigation itself happens elsewhere: each button only reports a SectionDirection through
 * moveSection, and the caller swaps the section and the progress value.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.extensions.messageContent
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * section.submitForm decides whether the forward button acts as Submit or Next, and progress goes
 * straight to the progress bar.
 */
@Composable
internal fun FormMessageSectionContainer(
    modifier: Modifier = Modifier,
    progress: Float,
    moveSection: (SectionDirection) -> Unit,
    section: InputSection.SingleInputSection,
) {
    // Keyed on section, so an error left over from the previous section is dropped once
    // moveSection leads the caller to pass a new one; null means no error is shown.
    val validationError: MutableState<Input.ValidationError?> = remember(section) { mutableStateOf(null) }
    // A null submitForm counts as false, so such a section gets Next styling, Next text and sends
    // SectionDirection.Next.
    val submitSection = section.submitForm ?: false
    // Padding comes before background in the chain, so the brand background colours only the area
    // inside the padding.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .padding(SMIDimens.Padding.dp12)
                .background(color = MaterialTheme.branding.form.formBackground),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp12),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives the section all height left over after the footer, which keeps the
        // footer at the bottom even for very tall input content.
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            FormMessageSection(
                section = section,
                validationError = validationError.value,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp12),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back is sent without calling validate, so the user can leave a section whose input
            // is still invalid.
            ElevatedButton(
                onClick = {
                    moveSection(SectionDirection.Back)
                },
                shape = RoundedCornerShape(SMIDimens.Radius.dp4),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.branding.form.formBackButton,
                        contentColor = MaterialTheme.branding.form.formBackButtonText,
                    ),
            ) {
            }
            // progress is read as a fraction of the track, so 0.5f fills half of it; weight(1f)
            // lets the bar take the width left between the two buttons.
            LinearProgressIndicator(
                progress = progress,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                color = MaterialTheme.branding.form.formProgressBarForeground,
                trackColor = MaterialTheme.branding.form.formCellIconBackgroundDisabled,
            )

            // This value and the two below all switch on the same flag, so colour, label and the
            // direction sent always agree.
            val submitColor =
                if (submitSection) {
                    MaterialTheme.branding.form.formSubmitButton
                } else {
                    MaterialTheme.branding.form.formNextButton
                }

            val submitTextColor =
                if (submitSection) {
                    MaterialTheme.branding.form.formSubmitButtonText
                } else {
                    MaterialTheme.branding.form.formNextButtonText
                }

            val buttonText =
                if (submitSection) {
                    R.string.smi_form_message_footer_submit
                } else {
                    R.string.smi_form_message_footer_next
                }
            // Every press runs validate and replaces the stored error, so an old error clears once
            // the input passes. Navigation fires only when validate returns null. For example,
            // invalid input stores the error, nothing moves, and FormMessageSection shows the
            // message.
            ElevatedButton(
                onClick = {
                    validationError.value = section.validate()
                    if (validationError.value == null) {
                        if (submitSection) {
                            moveSection(SectionDirection.Submit)
                        } else {
                            moveSection(SectionDirection.Next)
                        }
                    }
                },
                enabled = true,
                shape = RoundedCornerShape(SMIDimens.Radius.dp4),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = submitColor,
                        contentColor = submitTextColor,
                    ),
            ) {
                Text(text = stringResource(buttonText))
            }
        }
    }
}

/**
 * Uses the first section of the sample form entry and casts it directly, so the preview fails if
 * that sample data changes shape.
 */
@Preview
@Composable
private fun FormMessageSectionContainerPreview() {
    val section =
        (PreviewTestData.formEntry.messageContent as FormFormat.InputsFormat).sections.first()
            as InputSection.SingleInputSection

    // Fill the text input with many lines.
    val textInput = section.input as Input.TextInput
    // Joining 0 to 99 with newlines gives 100 lines, which shows how an oversized input behaves
    // inside the weighted row.
    textInput.value =
        List(100) { it.toString() }
            .joinToString("\n")

    SMITheme {
        FormMessageSectionContainer(
            progress = 0.5f,
            moveSection = {},
            section = section,
        )
    }
}
