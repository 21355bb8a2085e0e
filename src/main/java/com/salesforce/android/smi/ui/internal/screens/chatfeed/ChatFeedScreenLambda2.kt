package com.salesforce.android.smi.ui.internal.screens.chatfeed

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * Options menu icon. The string resource gives screen readers a label, and the tint comes from the
 * branding theme.
 */
private val ChatFeedScreenLambda2: (@Composable () -> Unit) = {
    Icon(
        painter = SMIIcons.OptionsMenu,
        contentDescription = stringResource(id = R.string.smi_participant_client_menu_title_accessibility),
        tint = MaterialTheme.branding.options.participantClientMenuItemIcon
    )
}
