package com.salesforce.android.smi.ui.internal.theme.colors.branding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorTokens

/**
 * Common branding colors
 * @param warning Warning color
 * @param success Success color
 * @param tertiary Tertiary color
 * @param highlight Highlight color
 * @param ctaButtons CTA buttons color
 * @param ctaButtonsText CTA buttons text color
 * @param urlText Url text color
 * @param cardBackground Card background color
 * @param cardBorder Card border color
 * @param cardHeadlineText Card headline text color
 * @param cardSubheaderText Card subheader text color
 * @param iconForeground Icon foreground color
 * @param iconBackground Icon background color
 * @param iconBackgroundSecondary Secondary icon background color
 * @param iconDisabled Icon disabled color
 * @param iconError Icon error color
 * @param buttonText Button text color
 * @param buttonBackground Button background color
 * @param buttonBorder Button border color
 * @param buttonFocusText Button focus text color
 * @param buttonFocusBackground Button focus background color
 * @param buttonDisabledText Button disabled text color
 * @param buttonDisabledBackground Button disabled background color
 * @param buttonDisabledSelectedText Button disabled selected text color
 * @param buttonDisabledSelectedBackground Button disabled selected background color
 * @param cancelButtonActive Cancel button active color
 * @param cancelButtonBgActive Cancel button background active color
 * @param cancelButtonPressed Cancel button pressed color
 * @param cancelButtonBgPressed Cancel button background pressed color
 * @param inputBackground Input background color
 * @param inputBorder Input border color
 * @param inputText Input text color
 * @param inputPlaceholder Input placeholder color
 * @param navigationBackground Navigation background color
 * @param navigationText Navigation text color
 * @param navigationIcon Navigation icon color
 * @param imageViewerBackground Image viewer background color
 */
data class CommonBranding(
    val warning: Color,
    val success: Color,
    val tertiary: Color,
    val highlight: Color,
    val ctaButtons: Color,
    val ctaButtonsText: Color,
    val urlText: Color,
    val cardBackground: Color,
    val cardBorder: Color,
    val cardHeadlineText: Color,
    val cardSubheaderText: Color,
    val iconForeground: Color,
    val iconBackground: Color,
    val iconBackgroundSecondary: Color,
    val iconDisabled: Color,
    val iconError: Color,
    val buttonText: Color,
    val buttonBackground: Color,
    val buttonBorder: Color,
    val buttonFocusText: Color,
    val buttonFocusBackground: Color,
    val buttonDisabledText: Color,
    val buttonDisabledBackground: Color,
    val buttonDisabledSelectedText: Color,
    val buttonDisabledSelectedBackground: Color,
    val cancelButtonActive: Color,
    val cancelButtonBgActive: Color,
    val cancelButtonPressed: Color,
    val cancelButtonBgPressed: Color,
    val inputBackground: Color,
    val inputBorder: Color,
    val inputText: Color,
    val inputPlaceholder: Color,
    val navigationBackground: Color,
    val navigationText: Color,
    val navigationIcon: Color,
    val imageViewerBackground: Color,
) {
    /**
     * Default common branding using color resources.
     */
    companion object {
        /**
         * This must be called from a composable because colorResource reads the current context,
         * so each color resolves against the active configuration, such as night mode or resource
         * qualifiers, and can change when the configuration changes. It returns a new instance on
         * each call and caches nothing. Calling CommonBranding() with no arguments does not go
         * through this function. It uses the token constructor with a default SMIColorTokens(), so
         * it ignores these color resources and can give a different palette. This path and the
         * token path are kept apart: overriding a resource in an app changes only what this
         * function returns, and changing a token changes only branding built from tokens. Every
         * parameter is named, so adding a field to the primary constructor fails to compile until
         * it is given a value here and in the token constructor.
         */
        @Composable
        fun defaultCommonBranding() =
            CommonBranding(
                warning = colorResource(R.color.smi_color_warning),
                success = colorResource(R.color.smi_color_success),
                tertiary = colorResource(R.color.smi_color_tertiary),
                highlight = colorResource(R.color.smi_color_highlight),
                ctaButtons = colorResource(R.color.smi_cta_buttons),
                ctaButtonsText = colorResource(R.color.smi_cta_buttons_text),
                urlText = colorResource(R.color.smi_url_text),
                cardBackground = colorResource(R.color.smi_card_background),
                cardBorder = colorResource(R.color.smi_card_border),
                cardHeadlineText = colorResource(R.color.smi_card_headline_text),
                cardSubheaderText = colorResource(R.color.smi_card_subheader_text),
                iconForeground = colorResource(R.color.smi_icon_foreground),
                iconBackground = colorResource(R.color.smi_icon_background),
                iconBackgroundSecondary = colorResource(R.color.smi_icon_background_secondary),
                iconDisabled = colorResource(R.color.smi_icon_disabled),
                iconError = colorResource(R.color.smi_icon_error),
                buttonText = colorResource(R.color.smi_button_text),
                buttonBackground = colorResource(R.color.smi_button_background),
                buttonBorder = colorResource(R.color.smi_button_border),
                buttonFocusText = colorResource(R.color.smi_button_focus_text),
                buttonFocusBackground = colorResource(R.color.smi_button_focus_background),
                buttonDisabledText = colorResource(R.color.smi_button_disabled_text),
                buttonDisabledBackground = colorResource(R.color.smi_button_disabled_background),
                buttonDisabledSelectedText = colorResource(R.color.smi_button_disabled_selected_text),
                buttonDisabledSelectedBackground = colorResource(R.color.smi_button_disabled_selected_background),
                cancelButtonActive = colorResource(R.color.smi_cancel_button_active),
                cancelButtonBgActive = colorResource(R.color.smi_cancel_button_bg_active),
                cancelButtonPressed = colorResource(R.color.smi_cancel_button_pressed),
                cancelButtonBgPressed = colorResource(R.color.smi_cancel_button_bg_pressed),
                inputBackground = colorResource(R.color.smi_input_background),
                inputBorder = colorResource(R.color.smi_input_border),
                inputText = colorResource(R.color.smi_input_text),
                inputPlaceholder = colorResource(R.color.smi_input_placeholder),
                navigationBackground = colorResource(R.color.smi_navigation_background),
                navigationText = colorResource(R.color.smi_navigation_text),
                navigationIcon = colorResource(R.color.smi_navigation_icon),
                imageViewerBackground = colorResource(R.color.smi_image_viewer_background),
            )
    }

    /**
     * Constructor that maps theme tokens to branding values. This is used to hydrate branding based
     * on the SMIColorTokens.
     */
    constructor(
        colorTokens: SMIColorTokens = SMIColorTokens(),
    ) : this(
        warning = colorTokens.warning,
        success = colorTokens.success,
        tertiary = colorTokens.tertiary,
        highlight = colorTokens.highlight,
        ctaButtons = colorTokens.secondary,
        ctaButtonsText = colorTokens.secondary,
        urlText = colorTokens.secondary,
        cardBackground = colorTokens.primary,
        cardBorder = colorTokens.primaryVariant,
        cardHeadlineText = colorTokens.onPrimary,
        cardSubheaderText = colorTokens.primaryVariant,
        iconForeground = colorTokens.onSecondary,
        iconBackground = colorTokens.secondary,
        iconBackgroundSecondary = colorTokens.onBackground,
        iconDisabled = colorTokens.onBackground,
        iconError = colorTokens.onSecondary,
        buttonText = colorTokens.onSurfaceVariant,
        buttonBackground = colorTokens.surface,
        buttonBorder = colorTokens.surfaceVariant,
        buttonFocusText = colorTokens.surface,
        buttonFocusBackground = colorTokens.onSurfaceVariant,
        buttonDisabledText = colorTokens.onBackground,
        buttonDisabledBackground = colorTokens.surface,
        buttonDisabledSelectedText = colorTokens.background,
        buttonDisabledSelectedBackground = colorTokens.onBackground,
        cancelButtonActive = colorTokens.onSecondary,
        cancelButtonBgActive = colorTokens.onBackground,
        cancelButtonPressed = colorTokens.onSecondary,
        cancelButtonBgPressed = colorTokens.secondaryActive,
        inputBackground = colorTokens.surface,
        inputBorder = colorTokens.surfaceVariant,
        inputText = colorTokens.onSurface,
        inputPlaceholder = colorTokens.onBackground,
        navigationBackground = colorTokens.primary,
        navigationText = colorTokens.onPrimary,
        navigationIcon = colorTokens.onPrimary,
        imageViewerBackground = colorTokens.tertiary,
    )
}
