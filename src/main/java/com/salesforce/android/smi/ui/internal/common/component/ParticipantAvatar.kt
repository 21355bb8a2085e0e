/*
 * Draws a participant's round avatar from a name and a role. It chooses between a bot icon, the
 * name's initials and a user icon, in that order of priority. The background and foreground colors
 * come from the branding theme's chat feed values.
 */
package com.salesforce.android.smi.ui.internal.common.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.salesforce.android.smi.ui.internal.common.domain.extensions.ParticipantRoleType
import com.salesforce.android.smi.ui.internal.common.domain.extensions.initials
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The initials' font size is this fraction of the avatar size, converted to sp with the current
 * density: a 32 dp avatar gets 12.8 dp worth of text.
 */
private const val INITIALS_SIZE_FRACTION = 0.4f

/**
 * A round avatar: the bot icon for chatbots, otherwise the initials of [name], or the user icon
 * when the name has none. When not visible it still takes its space, so rows stay aligned.
 */
@Composable
internal fun ParticipantAvatar(
    name: String,
    roleType: ParticipantRoleType,
    isVisible: Boolean = true,
    size: Dp = SMIDimens.Icon.dp32,
) {
    if (!isVisible) {
        Spacer(modifier = Modifier.size(size))
        return
    }
    val initials = name.initials
    Box(
        modifier = Modifier
            .size(size)
            .background(MaterialTheme.branding.chatFeed.avatarBackground, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Order matters: the chatbot check comes first, so a bot shows its icon even when its name
        // has initials. Only non-bots reach the initials test.
        when {
            roleType == ParticipantRoleType.Chatbot ->
                Icon(painter = SMIIcons.BotAvatar, contentDescription = name, tint = MaterialTheme.branding.chatFeed.avatarForeground)
            // When initials gives an empty string, the user icon is drawn instead of an empty
            // circle.
            initials.isEmpty() ->
                Icon(painter = SMIIcons.UserAvatar, contentDescription = name, tint = MaterialTheme.branding.chatFeed.avatarForeground)
            else -> Text(
                text = initials,
                color = MaterialTheme.branding.chatFeed.avatarForeground,
                fontSize = with(LocalDensity.current) { (size * INITIALS_SIZE_FRACTION).toSp() },
            )
        }
    }
}
