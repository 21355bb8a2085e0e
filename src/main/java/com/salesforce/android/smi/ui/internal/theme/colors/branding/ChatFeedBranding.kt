/*
 * Defines the color roles the chat feed uses, such as message bubbles, avatars, timestamps,
 * banners, list picker titles, camera button states and placeholders. Values come from one of two
 * sources. The internal constructor maps a shared SMIColorTokens palette onto the roles, so
 * several roles share one token. The composable factory reads a separate Android color resource
 * for every role. With the primary constructor private, other code gets instances only through
 * these two paths.
 */
package com.salesforce.android.smi.ui.internal.theme.colors.branding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorTokens

/**
 * Each property is one Compose Color for one UI role, and as a data class, two brandings with
 * identical colors compare equal.
 */
data class ChatFeedBranding private constructor(
    val chatBackground: Color,
    val sentBubbleBackground: Color,
    val sentBubbleText: Color,
    val receivedBubbleBackground: Color,
    val receivedBubbleBorder: Color,
    val receivedBubbleText: Color,
    val avatarBackground: Color,
    val avatarForeground: Color,
    val timestamp: Color,
    val chatSeparator: Color,
    val unknownEntryErrorIconBackground: Color,
    val typingIndicatorText: Color,
    val bannerText: Color,
    val bannerBackground: Color,
    val listPickerTitleText: Color,
    val listPickerTitleBackground: Color,
    val cameraButtonActive: Color,
    val cameraButtonBgActive: Color,
    val cameraButtonFocused: Color,
    val cameraButtonBgFocused: Color,
    val cameraButtonPressed: Color,
    val cameraButtonBgPressed: Color,
    val placeholderBackground: Color,
) {

    /**
     * With no argument, the roles come from a default SMIColorTokens(). Sent bubbles and avatars
     * both use secondary with onSecondary. The banner swaps background and onBackground, so its
     * colors are the reverse of the feed's. The camera button states pair a foreground with a
     * background: active uses onSecondary on onSecondaryTransparent, focused uses secondary on
     * onSecondarySemiTransparent, and pressed uses secondary on an opaque onSecondary.
     */
    internal constructor(colorTokens: SMIColorTokens = SMIColorTokens()) : this(
        chatBackground = colorTokens.background,
        sentBubbleBackground = colorTokens.secondary,
        sentBubbleText = colorTokens.onSecondary,
        receivedBubbleBackground = colorTokens.surface,
        receivedBubbleBorder = colorTokens.surfaceVariant,
        receivedBubbleText = colorTokens.onSurface,
        avatarBackground = colorTokens.secondary,
        avatarForeground = colorTokens.onSecondary,
        timestamp = colorTokens.onBackground,
        chatSeparator = colorTokens.onBackgroundSemiTransparent,
        unknownEntryErrorIconBackground = colorTokens.error,
        typingIndicatorText = colorTokens.onBackground,
        bannerText = colorTokens.background,
        bannerBackground = colorTokens.onBackground,
        listPickerTitleText = colorTokens.onSurface,
        listPickerTitleBackground = colorTokens.surface,
        cameraButtonActive = colorTokens.onSecondary,
        cameraButtonBgActive = colorTokens.onSecondaryTransparent,
        cameraButtonFocused = colorTokens.secondary,
        cameraButtonBgFocused = colorTokens.onSecondarySemiTransparent,
        cameraButtonPressed = colorTokens.secondary,
        cameraButtonBgPressed = colorTokens.onSecondary,
        placeholderBackground = colorTokens.background,
    )

    /**
     * Holds the resource-backed factory, which builds the branding without a SMIColorTokens
     * instance.
     */
    companion object {
        // This must run inside composition because colorResource reads the current context's
        // resources, so the colors follow that context's configuration. Each role maps to its own
        // resource. The exception is placeholderBackground, which reads the icon secondary
        // background resource.
        @Composable
        fun defaultChatFeedBranding() = ChatFeedBranding(
            chatBackground = colorResource(R.color.smi_chat_background),
            sentBubbleBackground = colorResource(R.color.smi_sent_bubble_background),
            sentBubbleText = colorResource(R.color.smi_sent_bubble_text),
            receivedBubbleBackground = colorResource(R.color.smi_received_bubble_background),
            receivedBubbleBorder = colorResource(R.color.smi_received_bubble_border),
            receivedBubbleText = colorResource(R.color.smi_received_bubble_text),
            avatarBackground = colorResource(R.color.smi_avatar_background),
            avatarForeground = colorResource(R.color.smi_avatar_foreground),
            timestamp = colorResource(R.color.smi_timestamp),
            chatSeparator = colorResource(R.color.smi_chat_separator),
            unknownEntryErrorIconBackground = colorResource(R.color.smi_unknown_entry_error_icon_background),
            typingIndicatorText = colorResource(R.color.smi_typing_indicator_text),
            bannerText = colorResource(R.color.smi_banner_text),
            bannerBackground = colorResource(R.color.smi_banner_background),
            listPickerTitleText = colorResource(R.color.smi_list_picker_title_text),
            listPickerTitleBackground = colorResource(R.color.smi_list_picker_title_background),
            cameraButtonActive = colorResource(R.color.smi_camera_button_active),
            cameraButtonBgActive = colorResource(R.color.smi_camera_button_bg_active),
            cameraButtonFocused = colorResource(R.color.smi_camera_button_focused),
            cameraButtonBgFocused = colorResource(R.color.smi_camera_button_bg_focused),
            cameraButtonPressed = colorResource(R.color.smi_camera_button_pressed),
            cameraButtonBgPressed = colorResource(R.color.smi_camera_button_bg_pressed),
            placeholderBackground = colorResource(R.color.smi_icon_background_secondary),
        )
    }
}
