/*
 * Draws the submit button of the pre-chat form. Its enabled flag comes from the caller and its
 * colours come from the pre-chat branding.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * Full-width button under the pre-chat form that submits it.
 */
@Composable
internal fun PreChatButton(enabled: Boolean, onClick: () -> Unit) {
    // When enabled is false the button ignores taps and uses prechatDisabled for its container.
    // When enabled, the container uses prechatTextActive. Content colours stay the Material
    // defaults because only the two container colours are overridden.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(SMIDimens.Padding.dp16),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.branding.preChat.prechatTextActive,
            disabledContainerColor = MaterialTheme.branding.preChat.prechatDisabled,
        ),
    ) {
        Text(text = stringResource(R.string.smi_pre_chat_submit_button))
    }
}
