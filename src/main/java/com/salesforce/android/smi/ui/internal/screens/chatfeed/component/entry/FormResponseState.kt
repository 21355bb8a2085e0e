package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

/** How far a submitted form has come. */
internal enum class FormResponseState {
    Loading,
    Error,
    Submitted,
}
