/*
 * Carousel colors are built either from a shared SMIColorTokens palette through the secondary
 * constructor, or from one Android color resource per slot through defaultCarouselBranding. The
 * token path works outside composition. The resource path must run inside a composable, because
 * colorResource reads the current resources. Both produce the same immutable data class, so a
 * caller can change single slots afterwards with copy.
 */
package com.salesforce.android.smi.ui.internal.theme.colors.branding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorTokens

/**
 * Class that contains tokens associated with Carousel Experience
 */
data class CarouselBranding(
    val carouselTitleText: Color,
    val carouselSubTitleText: Color,
    val carouselButtonText: Color,
    val carouselButtonTextDisabled: Color,
    val carouselButtonBackground: Color,
    val carouselBackground: Color,
    val carouselProgressIndicatorActive: Color,
    val carouselProgressIndicatorInActive: Color,
    val carouselSelectedHighlight: Color,
    val carouselSelectedIconForeground: Color,
    val carouselSelectedIconBackground: Color,
    val carouselImageBackground: Color
) {
    /**
     * Several slots share one token, so changing a token recolors them together. For example,
     * secondary feeds button text, the active indicator, the selected highlight and the selected
     * icon background, while onPrimary feeds both title and subtitle. The default argument lets
     * CarouselBranding() be called with no arguments.
     */
    constructor(colorTokens: SMIColorTokens = SMIColorTokens()) : this(
        carouselTitleText = colorTokens.onPrimary,
        carouselSubTitleText = colorTokens.onPrimary,
        carouselButtonText = colorTokens.secondary,
        carouselButtonTextDisabled = colorTokens.onBackground,
        carouselButtonBackground = colorTokens.surface,
        carouselBackground = colorTokens.surface,
        carouselProgressIndicatorActive = colorTokens.secondary,
        carouselProgressIndicatorInActive = colorTokens.onBackground,
        carouselSelectedHighlight = colorTokens.secondary,
        carouselSelectedIconForeground = colorTokens.onSecondary,
        carouselSelectedIconBackground = colorTokens.secondary,
        carouselImageBackground = colorTokens.primary
    )

    companion object {
        /**
         * Provides CarouselBranding with default values
         */
        @Composable
        fun defaultCarouselBranding(): CarouselBranding {
            // Each slot reads its own resource and ignores any SMIColorTokens, so overriding one
            // resource changes only that slot. Because the values come from the current
            // configuration's resources, they can differ between light and dark mode.
            return CarouselBranding(
                carouselTitleText = colorResource(id = R.color.smi_carousel_title_text),
                carouselSubTitleText = colorResource(id = R.color.smi_carousel_sub_title_text),
                carouselButtonText = colorResource(id = R.color.smi_carousel_button_text),
                carouselButtonTextDisabled = colorResource(id = R.color.smi_carousel_button_text_disabled),
                carouselButtonBackground = colorResource(id = R.color.smi_carousel_button_background),
                carouselBackground = colorResource(id = R.color.smi_carousel_background),
                carouselProgressIndicatorActive = colorResource(id = R.color.smi_carousel_progress_indicator_active),
                carouselProgressIndicatorInActive = colorResource(id = R.color.smi_carousel_progress_indicator_inactive),
                carouselSelectedHighlight = colorResource(id = R.color.smi_carousel_selected_highlight),
                carouselSelectedIconForeground = colorResource(id = R.color.smi_carousel_selected_icon_foreground),
                carouselSelectedIconBackground = colorResource(id = R.color.smi_carousel_selected_icon_background),
                carouselImageBackground = colorResource(id = R.color.smi_carousel_image_background)
            )
        }
    }
}
