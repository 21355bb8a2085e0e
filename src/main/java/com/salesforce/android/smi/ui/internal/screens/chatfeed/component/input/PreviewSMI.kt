package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.input

import androidx.compose.ui.tooling.preview.Preview

/**
 * A preview of the input bar; [isSessionActive] tells whether it shows a running session.
 */
@Preview
internal annotation class PreviewSMI(val isSessionActive: Boolean = false)
