/*
 * Maps icon names used by the chat UI's composables to drawable resources and returns each one as
 * a Compose Painter. Every property is a getter, not a stored value, so nothing is loaded when the
 * object is initialized. Instead, the drawable is resolved through painterResource each time a
 * composable reads the property, using the current composition's resources.
 */
package com.salesforce.android.smi.ui.internal.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.salesforce.android.smi.ui.R

/**
 * Holds no state of its own. Adding an icon means adding a drawable resource and a matching getter
 * here.
 */
internal object SMIIcons {
    val Send: Painter @Composable get() = painterResource(R.drawable.smi_action_send)
    val Add: Painter @Composable get() = painterResource(R.drawable.smi_add)
    val UserAvatar: Painter @Composable get() = painterResource(R.drawable.smi_avatar_user)
    val BotAvatar: Painter @Composable get() = painterResource(R.drawable.smi_avatar_bot)
    val PreChatCard: Painter @Composable get() = painterResource(R.drawable.smi_icon_pre_chat_receipt)
    val Form: Painter @Composable get() = painterResource(R.drawable.smi_icon_form)
    /**
     * The property name and the drawable name differ here (End versus right), so search by
     * resource name when tracing where an icon comes from.
     */
    val ChevronEnd: Painter @Composable get() = painterResource(R.drawable.smi_chevron_right)
    val ChevronDown: Painter @Composable get() = painterResource(R.drawable.smi_chevron_down)
    val PlaceholderImage: Painter @Composable get() = painterResource(R.drawable.smi_image_icon)
    val Error: Painter @Composable get() = painterResource(R.drawable.smi_icon_error)
    val Share: Painter @Composable get() = painterResource(R.drawable.smi_action_share)
    val Download: Painter @Composable get() = painterResource(R.drawable.smi_action_download)
    val JumpTo: Painter @Composable get() = painterResource(R.drawable.smi_action_jump_to)
    val Search: Painter @Composable get() = painterResource(R.drawable.smi_action_search)
    val NoSearch: Painter @Composable get() = painterResource(R.drawable.smi_no_search_results)
    val Cancel: Painter @Composable get() = painterResource(R.drawable.smi_action_cancel)
    val Delete: Painter @Composable get() = painterResource(R.drawable.smi_action_delete)
    val OptionsMenu: Painter @Composable get() = painterResource(R.drawable.smi_options_menu_icon)
    val Check: Painter @Composable get() = painterResource(R.drawable.smi_icon_check)
    val StatusSending: Painter @Composable get() = painterResource(R.drawable.smi_icon_sending)
    val StatusSent: Painter @Composable get() = painterResource(R.drawable.smi_icon_sent)
    val StatusRead: Painter @Composable get() = painterResource(R.drawable.smi_icon_read)
    val StatusFailed: Painter @Composable get() = painterResource(R.drawable.smi_icon_failed)
    val Photo: Painter @Composable get() = painterResource(R.drawable.smi_action_attach_photo)
    val Camera: Painter @Composable get() = painterResource(R.drawable.smi_action_take_photo)
    val File: Painter @Composable get() = painterResource(R.drawable.smi_action_attach_file)
    /**
     * Banner getters follow the same pattern, and their resource names also differ from the
     * property names, offline for BannerConnection and clock for BannerBusinessHours.
     */
    val BannerConnection: Painter @Composable get() = painterResource(R.drawable.smi_icon_offline)
    val BannerBusinessHours: Painter @Composable get() = painterResource(R.drawable.smi_icon_clock)
}
