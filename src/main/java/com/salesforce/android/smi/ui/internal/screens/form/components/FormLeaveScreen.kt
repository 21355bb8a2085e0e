/*
 * Builds the confirmation shown when the user tries to leave a form: a centred title and body,
 * then a filled button and an outlined button, both full width. The screen holds no state and only
 * forwards clicks to its two callbacks, so the caller decides what leaving or resuming does. Every
 * colour comes from the form branding.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * Asks whether to leave the form: Leave drops the answers, Resume goes back to the section.
 */
@Composable
internal fun FormLeaveScreen(
    onLeaveButtonClick: () -> Unit,
    onResumeButtonClick: () -> Unit,
) {
    // Read once so every text and button below takes its colours from the same form branding.
    val form = MaterialTheme.branding.form
    // spacedBy with CenterVertically keeps 12dp gaps between the children and centres the group as
    // a whole in the screen's height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(SMIDimens.Padding.dp16),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp12, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title uses titleLarge. The body below keeps the default text style but takes the
        // subtitle colour.
        Text(
            text = stringResource(R.string.smi_form_leave_title),
            color = form.formTitleText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = stringResource(R.string.smi_form_leave_body),
            color = form.formSubTitleText,
            textAlign = TextAlign.Center,
        )
        // The filled button is the leave action, coloured with the form's leave pair. Its 4dp
        // corner radius matches the resume button so the two look like a pair.
        Button(
            onClick = onLeaveButtonClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SMIDimens.Radius.dp4),
            colors = ButtonDefaults.buttonColors(
                containerColor = form.formConfirmationButtonLeave,
                contentColor = form.formConfirmationButtonLeaveText,
            ),
        ) {
            Text(text = stringResource(R.string.smi_form_leave_action_leave))
        }
        // Outlined, with its own container, text and border colours, so resume reads as the
        // secondary choice. The 1dp border uses the cancel border colour.
        OutlinedButton(
            onClick = onResumeButtonClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SMIDimens.Radius.dp4),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = form.formConfirmationButtonCancel,
                contentColor = form.formConfirmationButtonCancelText,
            ),
            border = BorderStroke(SMIDimens.Stroke.dp1, form.formConfirmationButtonCancelBorder),
        ) {
            Text(text = stringResource(R.string.smi_form_leave_action_resume))
        }
    }
}
