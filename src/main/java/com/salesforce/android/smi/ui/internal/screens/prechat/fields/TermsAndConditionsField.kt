/*
 * Renders a pre-chat terms and conditions entry as clickable text, followed by an acceptance
 * checkbox when the field requires one. The text comes from the spannable string, or from the
 * label when that is null, and is turned into an annotated string. Tapping a character that
 * carries a URL annotation opens that URL through the composition's URI handler. The checkbox
 * receives the same TermsAndConditions object together with the readOnly and
 * displayValidationErrors flags.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.fields

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.prechat.components.FormCheckbox
import com.salesforce.android.smi.ui.internal.screens.prechat.util.createSpannableString
import com.salesforce.android.smi.ui.internal.screens.prechat.util.toAnnotatedString
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The opt-in is needed because getUrlAnnotations belongs to the experimental text API.
 */
@OptIn(ExperimentalTextApi::class)
@Composable
internal fun TermsAndConditionsField(
    modifier: Modifier = Modifier,
    termsAndConditions: TermsAndConditions,
    readOnly: Boolean = false,
    displayValidationErrors: Boolean = false,
) {
    // The handler is read here during composition because the onClick lambda below is not
    // composable and cannot read composition locals itself.
    val uriHandler = LocalUriHandler.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Builds the full terms and conditions string with embedded links, from the label when no
        // spannable string was set.
        val termsAndConditionsText = (termsAndConditions.spannableString ?: termsAndConditions.label.createSpannableString()).toAnnotatedString()
        // When the conversion yields null, no text is drawn and only the checkbox can appear; taps
        // on characters without a URL annotation do nothing.
        termsAndConditionsText?.let { termsAndConditionsContent ->
            ClickableText(text = termsAndConditionsContent,
                modifier = Modifier.padding(top = SMIDimens.Padding.dp8),
                style = TextStyle(color = MaterialTheme.branding.preChat.prechatText),
                onClick = { offset ->
                    // The callback is called on link click with the offset of character.
                    // So, we check if the current character index consists of a link and open it.
                    termsAndConditionsContent.getUrlAnnotations(
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let { urlAnnotation ->
                        uriHandler.openUri(uri = urlAnnotation.item.url)
                    }
                })
        }

        // If terms and conditions field is required, adds checkbox for accepting or declining these
        // terms and conditions.
        if (termsAndConditions.isTermsAndConditionsRequired == true) {
            // The flag is nullable, so both null and false leave the checkbox out.
            FormCheckbox(formField = termsAndConditions,
                displayValidationErrors = displayValidationErrors,
                readOnly = readOnly
            )
        }
    }
}

@Composable
private fun TermsAndConditionsPreview() {
    // The apply block mutates the shared preview data, and userInput is set before validate() so
    // that errorType reflects the "false" input.
    val termsAndConditionsField = PreviewTestData.termsAndConditionsField.apply {
        this.userInput = "false"
        this.errorType = this.validate()
    }
    SMITheme() {
        // The defaults leave readOnly and displayValidationErrors false, so the computed error is
        // not shown in this preview.
        TermsAndConditionsField(
            modifier = Modifier,
            termsAndConditions = termsAndConditionsField
        )
    }
}
