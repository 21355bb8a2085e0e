package com.salesforce.android.smi.ui.internal.common.component

import androidx.annotation.StringRes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * AlertDialog helper for chat feed.
 *
 * @param title Resource id for the title text.
 * @param text Resource id for body text.
 * @param onDismiss Function to invoke whenever the dismiss button is pressed.
 * @param onConfirm Function to invoke whenever the confirmation button is pressed.
 * @param dismissText Resource id for dismiss button text.
 * @param confirmText Resource id for confirmation button text.
 * @param properties Properties to define the AlertDialogs behavior.
 *
 */
@Composable
fun ChatFeedAlertDialog(
    @StringRes title: Int,
    @StringRes text: Int,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    @StringRes dismissText: Int = R.string.smi_action_cancel,
    @StringRes confirmText: Int = R.string.smi_form_message_footer_submit,
    properties: DialogProperties = DialogProperties()
) {
    // stringResource must be called during composition, so the ids are resolved here and passed to
    // the String overload. The button texts resolve through the same path, whether given or left
    // as defaults.
    ChatFeedAlertDialog(
        title = stringResource(id = title),
        text = stringResource(id = text),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        dismissText = stringResource(id = dismissText),
        confirmText = stringResource(id = confirmText),
        properties = properties,
    )
}

/**
 * AlertDialog helper for chat feed.
 *
 * @param title Title text.
 * @param text Body text.
 * @param onDismiss Function to invoke whenever the dismiss button is pressed.
 * @param onConfirm Function to invoke whenever the confirmation button is pressed.
 * @param dismissText Dismiss button text.
 * @param confirmText Confirmation button text.
 * @param properties Properties to define the AlertDialogs behavior.
 *
 */
@Composable
fun ChatFeedAlertDialog(
    title: String,
    text: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    dismissText: String = stringResource(R.string.smi_action_cancel),
    confirmText: String = stringResource(R.string.smi_form_message_footer_submit),
    properties: DialogProperties = DialogProperties()
) {
    // onDismiss serves both as the dismiss request (back press or outside tap, as allowed by
    // properties) and as the dismiss button's action, so callers handle both in one place. The
    // title slot also dims the dialog window; the safe cast skips this when the view's parent is
    // not a dialog window.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.branding.common.buttonText
                )
            ) {
                // Both buttons use the same branding buttonText color, so confirm and dismiss look
                // alike apart from their labels.
                Text(confirmText)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.branding.common.buttonText
                )
            ) {
                Text(dismissText)
            }
        },
        title = {
            val view = LocalView.current
            /**
             * Set dialog to dim at 20%.
             */
            (view.parent as? DialogWindowProvider)?.window?.setDimAmount(SMIDimens.Alpha.twentyPercent)
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.branding.common.cardHeadlineText,
            )
        },
        text = {
            Text(
                text = text,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.branding.common.cardSubheaderText
            )
        },
        containerColor = MaterialTheme.branding.common.cardBackground,
        properties = properties
    )
}

/**
 * Renders the preview once in light mode and once in dark mode.
 */
@PreviewLightDark
@Composable
private fun ChatFeedAlertDialogPreview() {
    // The dialog reads its colors and typography from the theme, so the preview is wrapped in
    // SMITheme.
    SMITheme {
        // Button labels are left out to show the default cancel and submit texts.
        ChatFeedAlertDialog(
            title = "Heading Text",
            text = "Body Text",
            onConfirm = {},
            onDismiss = {}
        )
    }
}
