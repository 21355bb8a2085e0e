/*
 * Bundles the colors for message-search highlighting and the participant client menu into one
 * immutable value that can be built in two ways. The token-based constructor derives every color
 * from a shared palette, so fields mapped to the same token change together. The companion factory
 * instead reads one Android color resource per field, so each color can be overridden on its own.
 * Because this is a data class, copy can then replace single colors after either path.
 */
package com.salesforce.android.smi.ui.internal.theme.colors.branding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorTokens

/**
 * All thirteen colors sit in the primary constructor, so equals, hashCode and copy cover every
 * field.
 */
data class OptionsBranding(
    val messageSearchInputBar: Color,
    val messageSearchHighlightBorderAgent: Color,
    val messageSearchHighlightBorderUser: Color,
    val messageSearchHighlightTextUser: Color,
    val messageSearchHighlightTextAgent: Color,
    val messageSearchHighlightBackgroundUser: Color,
    val messageSearchHighlightBackgroundAgent: Color,
    val participantClientMenuBackground: Color,
    val participantClientMenuItemText: Color,
    val participantClientMenuItemBackground: Color,
    val participantClientMenuItemIcon: Color,
    val participantClientMenuSearchIcon: Color,
    val participantClientMenuItemFocusBackground: Color,
) {
    /**
     * Needs no composition, so it can run outside composables; with no argument it uses a freshly
     * built SMIColorTokens. Some fields share a token, for example both highlight borders take
     * highlight, both highlight texts take primary and both icons take secondary. The two
     * highlight backgrounds differ, with secondaryHighlight for the user and surfaceHighlight for
     * the agent.
     */
    constructor(colorTokens: SMIColorTokens = SMIColorTokens()) : this(
        messageSearchInputBar = colorTokens.onBackgroundSemiTransparent,
        messageSearchHighlightBorderAgent = colorTokens.highlight,
        messageSearchHighlightBorderUser = colorTokens.highlight,
        messageSearchHighlightTextUser = colorTokens.primary,
        messageSearchHighlightTextAgent = colorTokens.primary,
        messageSearchHighlightBackgroundUser = colorTokens.secondaryHighlight,
        messageSearchHighlightBackgroundAgent = colorTokens.surfaceHighlight,
        participantClientMenuBackground = colorTokens.background,
        participantClientMenuItemText = colorTokens.onSurface,
        participantClientMenuItemBackground = colorTokens.surface,
        participantClientMenuItemIcon = colorTokens.secondary,
        participantClientMenuSearchIcon = colorTokens.secondary,
        participantClientMenuItemFocusBackground = colorTokens.onSurfaceVariant,
    )

    companion object {
        // Must run inside composition, because colorResource reads the current Context and
        // resolves each id against the resources for the active configuration.
        @Composable
        fun defaultOptionsBranding(): OptionsBranding = OptionsBranding(
            messageSearchInputBar = colorResource(id = R.color.smi_message_search_input_bar),
            messageSearchHighlightBorderAgent = colorResource(id = R.color.smi_message_search_highlight_border_agent),
            messageSearchHighlightBorderUser = colorResource(id = R.color.smi_message_search_highlight_border_user),
            messageSearchHighlightTextUser = colorResource(id = R.color.smi_message_search_highlight_text_user),
            messageSearchHighlightTextAgent = colorResource(id = R.color.smi_message_search_highlight_text_agent),
            messageSearchHighlightBackgroundUser = colorResource(id = R.color.smi_message_search_highlight_background_user),
            messageSearchHighlightBackgroundAgent = colorResource(id = R.color.smi_message_search_highlight_background_agent),
            participantClientMenuBackground = colorResource(id = R.color.smi_participant_client_menu_background),
            participantClientMenuItemText = colorResource(id = R.color.smi_participant_client_menu_item_text),
            participantClientMenuItemBackground = colorResource(id = R.color.smi_participant_client_menu_item_background),
            participantClientMenuItemIcon = colorResource(id = R.color.smi_participant_client_menu_item_icon),
            participantClientMenuSearchIcon = colorResource(id = R.color.smi_participant_client_menu_search_icon),
            participantClientMenuItemFocusBackground = colorResource(id = R.color.smi_participant_client_menu_item_focus_background),
        )
    }
}
