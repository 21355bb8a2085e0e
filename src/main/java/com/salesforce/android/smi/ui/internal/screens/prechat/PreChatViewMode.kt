package com.salesforce.android.smi.ui.internal.screens.prechat

/**
 * How the pre-chat form shows: before the conversation, before a new session of it, or as a
 * read-only receipt of what was submitted. The names match ChatFeedDestination.PreChat.PreChatMode.
 */
enum class PreChatViewMode {
    ConversationStart,
    SessionStart,
    SubmissionReceipt,
}
