/*
 * Draws a date separator row in the chat feed. A PageBreak holds optional leading content followed
 * by a separator string, then the timestamp. DateUtils formats the timestamp as either a relative
 * date or a time of day.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.DateUtils
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.PageBreak
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * relativeTimestamp defaults to true, so callers get the relative date format unless they opt out.
 */
@Composable
fun DateBreakEntry(
    timestamp: Long,
    relativeTimestamp: Boolean = true,
    leadingContent: @Composable (() -> Unit)? = null
) {
    PageBreak {
        // The separator string is drawn only when leading content is given, placing it between
        // that content and the date; without leading content, only the date appears.
        if (null != leadingContent) {
            leadingContent.invoke()
            // The default alpha (1f) makes the branding separator colour fully opaque, whatever
            // alpha it carries.
            Text(
                text = stringResource(id = R.string.smi_misc_separator),
                color = MaterialTheme.branding.chatFeed.chatSeparator.copy(alpha = SMIDimens.Alpha.default),
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The date uses the same opacity override and bodySmall style as the separator.
        Text(
            text = if (relativeTimestamp) {
                // timestamp goes to DateUtils unchanged.
                DateUtils.timestampToRelativeDateFormat(timestamp)
            } else {
                DateUtils.timestampToTimeFormat(timestamp)
            },
            color = MaterialTheme.branding.chatFeed.chatSeparator.copy(alpha = SMIDimens.Alpha.default),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Preview
@Composable
private fun DateBreakEntryPreview() {
    SMITheme {
    }
}
