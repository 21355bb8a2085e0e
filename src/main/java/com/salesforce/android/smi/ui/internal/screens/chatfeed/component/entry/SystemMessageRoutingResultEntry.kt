/*
 * Renders one chat-feed system message for a routing result payload, deciding first on its failure
 * type and then on its routing type. If routing has not failed, an initial routing shows an agent
 * message with a wait-time line, but only when the payload's wait estimate is available, and a
 * transfer shows a page break stamped with the entry time. Each of the three failure kinds shows
 * the failure reason, or a default string when the reason is empty, inside the caller's container.
 * The private helpers each resolve one string or row for these branches.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload.RoutingResultPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.RoutingType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.EstimatedWaitTime
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingFailureType
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.DateUtils
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.PageBreak
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * Only the failure branch is wrapped in container; the default simply invokes the content, and the
 * other branches ignore the container.
 */
@Composable
internal fun SystemMessageRoutingResultEntry(
    routingResultPayload: EntryPayload.RoutingResultPayload,
    timestamp: Long,
    container: @Composable (@Composable () -> Unit) -> Unit = { it() },
) {
    val routingType = routingResultPayload.routingType
    val failureType = routingResultPayload.failureType
    val failureReason = routingResultPayload.failureReason
    val isEwtAvailable = routingResultPayload.isEwtAvailable

    val estimatedWaitTime = routingResultPayload.estimatedWaitTime

    // Unknown is grouped with None, so an unrecognised failure still shows the normal routing
    // outcome; any failure type not listed renders nothing.
    when (failureType) {
        RoutingFailureType.Unknown,
        RoutingFailureType.None,
        -> {
            when (routingType) {
                RoutingType.Initial -> {
                    // With no wait estimate available, initial routing renders nothing at all, not
                    // even the agent text.
                    if (isEwtAvailable) {
                        SystemMessageTextEntry(
                            text = stringResource(R.string.smi_routing_initial_agent),
                            secondaryText = estimatedWaitTimeMessage(estimatedWaitTime = estimatedWaitTime),
                        )
                    }
                }

                RoutingType.Transfer -> {
                    TransferRequestedEntry(timestamp)
                }

                else -> {}
            }
        }

        RoutingFailureType.SubmissionError,
        RoutingFailureType.RoutingError,
        RoutingFailureType.Cancelled,
        -> {
            container {
                SystemMessageTextEntry(
                    text = routingFailureMessage(failureReason = failureReason),
                )
            }
        }

        else -> {}
    }
}

/**
 * ifEmpty turns an empty reason into null so the elvis falls back to the default resource; a
 * reason that is only spaces is not empty and is shown as is.
 */
@Composable
private fun routingFailureMessage(failureReason: String): String =
    failureReason.ifEmpty { null } ?: stringResource(R.string.smi_routing_failure_event_text)

@Composable
private fun TransferRequestedEntry(timestamp: Long) {
    PageBreak {
        Text(
            text = stringResource(
                R.string.smi_transfer_requested_event_text,
                DateUtils.timestampToTimeFormat(timestamp),
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.branding.chatFeed.chatSeparator.copy(alpha = SMIDimens.Alpha.default),
        )
    }
}

/**
 * Returns null when the payload carries no seconds; the 60-second bound is inclusive, so 60 gives
 * the short text while 61 is converted to minutes.
 */
@Composable
private fun estimatedWaitTimeMessage(
    estimatedWaitTime: EstimatedWaitTime,
) = estimatedWaitTime.estimatedWaitTimeInSeconds?.let {
    if (it <= 60) {
        stringResource(R.string.smi_routing_wait_resolved_short)
    } else {
        stringResource(
            R.string.smi_routing_wait_resolved_minutes,
            DateUtils.secondsToMinutes(it).toString(),
        )
    }
}

/**
 * With SubmissionError as the failure type, this preview shows "Error Message", and its Initial
 * routing and 10000-second estimate are never read.
 */
@Preview
@Composable
private fun SystemMessageRoutingResultEntryPreview() {
    SMITheme {
        SystemMessageRoutingResultEntry(
            routingResultPayload = RoutingResultPayload(
                routingType = RoutingType.Initial,
                failureType = RoutingFailureType.SubmissionError,
                failureReason = "Error Message",
                estimatedWaitTime = EstimatedWaitTime(
                    estimatedWaitTimeInSeconds = 10000,
                ),
                id = "", recordId = "",
            ).apply { isEwtAvailable = true },
            timestamp = 0,
        )
    }
}

/**
 * Failure type None with Transfer routing renders the transfer page break for timestamp 0; the
 * wait-estimate flag and the empty estimate are not read on this path.
 */
@Preview
@Composable
private fun SystemMessageRoutingResultTransferEntryPreview() {
    SMITheme {
        SystemMessageRoutingResultEntry(
            routingResultPayload = RoutingResultPayload(
                routingType = RoutingType.Transfer,
                failureType = RoutingFailureType.None,
                failureReason = "",
                estimatedWaitTime = EstimatedWaitTime(),
                id = "", recordId = "",
            ).apply { isEwtAvailable = true },
            timestamp = 0,
        )
    }
}
