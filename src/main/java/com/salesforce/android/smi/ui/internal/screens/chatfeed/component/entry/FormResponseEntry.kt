/*
 * Renders the user's own form submission as a sent message bubble whose icon and label show one of
 * three states: submitting, failed or submitted. Two public overloads turn their input into a
 * FormResponseState. One uses the entry's delivery status and the other uses the form result
 * returned for it. Both pass that state, the highlight flag and the optional click handler to one
 * private bubble builder. That builder picks both the label and the leading indicator from the
 * state, so a new state has to be added to both of its when expressions.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.result.FormResult
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
fun FormResponseEntry(
    highlight: Boolean,
    status: ConversationEntryStatus,
    onClick: (() -> Unit)? = null
) {
    // Any status other than an error is shown as still submitting.
    val state: FormResponseState = when (status) {
        ConversationEntryStatus.Error -> FormResponseState.Error
        else -> FormResponseState.Loading
    }
    FormResponseBubble(highlight = highlight, responseState = state, onClick = onClick)
}

/**
 * Used once a form result exists; every FormRecordsResult counts as submitted and every
 * FormErrorResult as failed, whatever data either carries.
 */
@Composable
fun FormResponseEntry(
    highlight: Boolean,
    formResult: FormResult,
    onClick: (() -> Unit)? = null
) {
    // Declared without a value and assigned once in whichever branch matches; the later read
    // compiles only because the when covers every FormResult case.
    val state: FormResponseState
    when (formResult) {
        is FormResult.FormRecordsResult -> {
            state = FormResponseState.Submitted
        }
        is FormResult.FormErrorResult -> {
            state = FormResponseState.Error
        }
    }
    FormResponseBubble(highlight = highlight, responseState = state, onClick = onClick)
}

/**
 * Both overloads end here; the bubble is always drawn with isLocal set to true, whatever the
 * state.
 */
@Composable
private fun FormResponseBubble(
    highlight: Boolean,
    responseState: FormResponseState,
    onClick: (() -> Unit)? = null
) {
    // The same text serves as the visible label and as what the bubble's copy menu copies.
    val responseText = when (responseState) {
        FormResponseState.Loading -> stringResource(id = R.string.smi_form_message_result_submitting)
        FormResponseState.Error -> stringResource(id = R.string.smi_form_message_result_error)
        FormResponseState.Submitted -> stringResource(id = R.string.smi_form_message_result_success)
    }
    MessageBubble(
        isLocal = true,
        leadingContent = {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = SMIDimens.Padding.dp12),
                contentAlignment = Alignment.Center
            ) {
                // Loading shows a spinner in the sent-text color over the form progress track
                // color, while the other two states show a static icon through FormResponseIcon.
                // All three fill the same 24 dp leading slot.
                when (responseState) {
                    FormResponseState.Loading -> CircularProgressIndicator(
                        modifier = Modifier.size(SMIDimens.Icon.dp24),
                        color = MaterialTheme.branding.chatFeed.sentBubbleText,
                        trackColor = MaterialTheme.branding.form.formProgressBarForeground
                    )
                    FormResponseState.Error -> FormResponseIcon(SMIIcons.Error)
                    FormResponseState.Submitted -> FormResponseIcon(SMIIcons.Form)
                }
            }
        },
        onCopy = responseText,
        highlight = highlight,
        onClick = onClick,
        content = {
            Text(
                text = responseText,
                color = MaterialTheme.branding.chatFeed.sentBubbleText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    )
}

@Composable
private fun FormResponseIcon(icon: Painter) {
    // No content description is set, so accessibility services announce only the bubble's text
    // label for this state.
    Icon(
        painter = icon,
        contentDescription = null,
        modifier = Modifier.size(SMIDimens.Icon.dp24),
        tint = MaterialTheme.branding.common.iconForeground
    )
}

/**
 * Four previews cover every mapping: two go through the status overload (submitting, error) and
 * two through the result overload (success, error).
 */
@Composable
private fun FormResponseEntryLoadingPreview() {
    SMITheme {
        // Sending is a status other than Error, so it previews the submitting state.
        FormResponseEntry(highlight = false, status = ConversationEntryStatus.Sending)
    }
}

@Composable
private fun FormResponseEntryErrorPreview() {
    SMITheme {
        FormResponseEntry(highlight = false, status = ConversationEntryStatus.Error)
    }
}

@Composable
private fun FormResponseEntryResultSuccessPreview() {
    SMITheme {
        FormResponseEntry(highlight = false, formResult = FormResult.FormRecordsResult())
    }
}

@Composable
private fun FormResponseEntryResultErrorPreview() {
    SMITheme {
        // The message passed here never appears; a FormErrorResult always shows the fixed error
        // string resource, whatever text it carries.
        FormResponseEntry(highlight = false, formResult = FormResult.FormErrorResult("Default error"))
    }
}
