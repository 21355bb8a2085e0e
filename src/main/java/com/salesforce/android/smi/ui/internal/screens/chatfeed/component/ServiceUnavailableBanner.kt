/*
 * Shows a one-line banner with an icon and text at full width, or nothing at all. Offline takes
 * precedence: a disconnected stream shows the offline banner even within business hours. A
 * connected stream shows the business-hours banner only outside business hours.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.NetworkIndicatorManager.NetworkIndicatorState
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * A banner over the feed while the event stream is down or, when it is up, outside business
 * hours; nothing otherwise.
 */
@Composable
internal fun ServiceUnavailableBanner(networkIndicatorState: NetworkIndicatorState, businessHours: Boolean) {
    // Only Disconnected counts as offline, and every other state counts as connected.
    val isOffline = networkIndicatorState == NetworkIndicatorState.Disconnected
    // Connected and within business hours is the one case that renders nothing.
    if (!isOffline && businessHours) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.branding.chatFeed.bannerBackground)
            .padding(SMIDimens.Padding.dp12),
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so the text alone tells the message.
        Icon(
            painter = if (isOffline) SMIIcons.BannerConnection else SMIIcons.BannerBusinessHours,
            contentDescription = null,
            tint = MaterialTheme.branding.chatFeed.bannerText,
        )
        // The text and the icon follow the same isOffline choice.
        Text(
            text = stringResource(if (isOffline) R.string.smi_banner_offline else R.string.smi_banner_outside_business_hours),
            color = MaterialTheme.branding.chatFeed.bannerText,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
