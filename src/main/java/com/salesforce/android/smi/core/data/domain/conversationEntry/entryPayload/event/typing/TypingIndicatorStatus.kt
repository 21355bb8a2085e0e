/*
 * Whether the other side started or stopped typing, as typing events report it.
 */
package com.salesforce.android.smi.core.data.domain.conversationEntry.entryPayload.event.typing

enum class TypingIndicatorStatus {
    Started,
    Stopped,
}
