/*
 * Decides, for a before/after pair of chat feed entries, whether a synthetic date-break or
 * pre-chat card belongs between them, and marks composed entries that end a message group. The
 * methods keep no mutable state of their own and read only the thresholds and openedTimestamp
 * fixed at construction. groupConversationEntries writes isLastInGroup on the entry passed as
 * before. A null on either side stands for an open end of the pair.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed

import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry.RealEntry.ComposedEntry
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry.SyntheticEntry.SyntheticEntryType.DateBreak
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry.SyntheticEntry.SyntheticEntryType.PreChat
import com.salesforce.android.smi.ui.internal.common.domain.DateUtils
import com.salesforce.android.smi.ui.internal.common.domain.extensions.hasCompletedFields
import com.salesforce.android.smi.ui.internal.common.domain.extensions.hasVisiblePreChat
import com.salesforce.android.smi.ui.internal.common.domain.extensions.isTermsAndConditionsEnabled
import java.util.Date

/**
 * openedTimestamp defaults to the wall-clock time in milliseconds when the instance is created, so
 * it stays fixed for that instance.
 */
internal class ChatFeedSeparators(
    private val dateBreakThreshold: Int = DATE_BREAK_THRESHOLD_SECONDS,
    private val dateBreakLatestThreshold: Int = DATE_BREAK_LATEST_THRESHOLD_SECONDS,
    private val footerBreakThreshold: Int = FOOTER_BREAK_THRESHOLD_SECONDS,
    private val openedTimestamp: Long = Date().time,
) {
    /**
     * Checks whether a separator should be shown between the [before] and [after] entries.
     * Returning a non-null value indicates a date break should be added.
     */
    fun insertDateBreakHeader(before: ChatFeedEntry?, after: ChatFeedEntry?): ChatFeedEntry? {
        if (after == null || before == null) {
            return null
        }
        // A change of calendar day always gets a break, stamped with the later entry's timestamp.
        return if (DateUtils.isDifferentCalendarDay(before.timestamp, after.timestamp)) {
            ChatFeedEntry.SyntheticEntry(DateBreak, after.timestamp)
        } else if (DateUtils.isToday(before.timestamp) &&
            DateUtils.differenceInSeconds(after.timestamp, openedTimestamp) >= dateBreakLatestThreshold &&
            DateUtils.differenceInSeconds(before.timestamp, after.timestamp) >= dateBreakThreshold
        ) {
            // Within the same day a break needs all three conditions: before is today, after is at
            // least dateBreakLatestThreshold seconds from openedTimestamp as DateUtils measures
            // it, and the pair is at least dateBreakThreshold apart; both thresholds default to
            // 3600 seconds.
            ChatFeedEntry.SyntheticEntry(DateBreak, after.timestamp)
        } else {
            null
        }
    }

    /**
     * Insert pre chat into the chat feed as a synthetic entry.
     */
    fun insertPreChatSubmissionCard(
        before: ChatFeedEntry?,
        after: ChatFeedEntry?,
        conversation: Conversation,
    ): ChatFeedEntry.SyntheticEntry? {
        // A submission timestamp is used only when pre-chat is visible with completed fields, or
        // when terms and conditions are enabled; a missing timestamp becomes 0L, and any other
        // conversation returns null at once.
        val timestamp = if ((conversation.hasVisiblePreChat && conversation.hasCompletedFields) || conversation.isTermsAndConditionsEnabled) {
            conversation.preChatSubmissionTimestamp ?: 0L
        } else {
            null
        } ?: return null

        // The card goes strictly after before and at or before after: with before at 100 and after
        // at 200, a timestamp of 150 or 200 fits but 100 does not.
        val hasPositionForPreChat = (before == null || timestamp > before.timestamp ) && (after == null || timestamp <= after.timestamp )
        return if (hasPositionForPreChat) ChatFeedEntry.SyntheticEntry(PreChat, timestamp) else null
    }

    /**
     * Updates the [before] [ComposedEntry.isLastInGroup] value to mark
     * it as the last entry of a group of messages.
     */
    fun groupConversationEntries(before: ComposedEntry?, after: ComposedEntry?) {
        // Branches are tried in order and the first match wins; outbound errors, direction changes
        // and gaps above footerBreakThreshold mark before as last, e.g. a reported gap of 180
        // seconds against the default 120.
        when {
            before != null && before.isOutboundEntry && before.status == ConversationEntryStatus.Error -> {
                before.isLastInGroup = true
            }
            before != null && before.isOutboundEntry && after != null && after.isOutboundEntry && after.status == ConversationEntryStatus.Error -> {
                before.isLastInGroup = true
            }
            before != null && before.isOutboundEntry && (after == null || !after.isOutboundEntry) -> {
                before.isLastInGroup = true
            }
            before != null && !before.isOutboundEntry && (after == null || after.isOutboundEntry) -> {
                before.isLastInGroup = true
            }
            before != null && before.isOutboundEntry && after != null && after.isOutboundEntry &&
                DateUtils.differenceInSeconds(before.timestamp, after.timestamp) > footerBreakThreshold
            -> {
                before.isLastInGroup = true
            }
            before != null && !before.isOutboundEntry && after != null && !after.isOutboundEntry &&
                DateUtils.differenceInSeconds(before.timestamp, after.timestamp) > footerBreakThreshold
            -> {
                before.isLastInGroup = true
            }
            // Any other pair clears the flag, overwriting an earlier true; when before is null
            // nothing changes.
            before != null -> {
                before.isLastInGroup = false
            }
        }
    }

    private companion object {
        const val DATE_BREAK_THRESHOLD_SECONDS = 60 * 60
        const val DATE_BREAK_LATEST_THRESHOLD_SECONDS = 60 * 60
        const val FOOTER_BREAK_THRESHOLD_SECONDS = 60 * 2
    }
}
