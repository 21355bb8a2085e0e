package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

/**
 * What the badge over a scrolled-back feed tells: nothing, someone typing, or new messages.
 */
internal enum class NotificationBadgeState {
    None,
    Typing,
    Message,
}
