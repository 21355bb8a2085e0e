package com.salesforce.android.smi.ui.internal.theme.colors

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Class that wraps all the Color Tokens
 *
 * @param lightColorTokens light [SMIColorTokens] instance that will be used for light theme
 * @param darkColorTokens dark [SMIColorTokens] instance that will be used for dark theme
 */
public data class SMIColorSchemes(
    val lightColorTokens: SMIColorTokens = SMIColorTokens.defaultLightColorTokens(),
    val darkColorTokens: SMIColorTokens = SMIColorTokens.defaultDarkColorTokens(),
    val lightBrandingTokens: SMIBrandingTokens = SMIBrandingTokens(lightColorTokens),
    val darkBrandingTokens: SMIBrandingTokens = SMIBrandingTokens(darkColorTokens),
) {
    public fun currentColorTokens(isDarkMode: Boolean): SMIColorTokens {
        return if (isDarkMode) darkColorTokens else lightColorTokens
    }

    /**
     * Branding tokens default to ones built from the matching color tokens, so overriding only
     * lightColorTokens also changes light branding. Passing branding tokens explicitly breaks that
     * link.
     */
    public fun currentBrandingTokens(isDarkMode: Boolean): SMIBrandingTokens {
        return if (isDarkMode) darkBrandingTokens else lightBrandingTokens
    }

    companion object {
        /**
         * Without a provider, this falls back to the light branding of a default-constructed
         * SMIColorSchemes, even in dark mode.
         */
        internal val LocalBrandingTokens: ProvidableCompositionLocal<SMIBrandingTokens> =
            compositionLocalOf { SMIColorSchemes().lightBrandingTokens }

        /**
         * Returns a [SMIColorSchemes] object initialized with [SMIColorTokens.defaultColorTokens] for both light and dark themes
         */
        @Composable
        fun defaultColorSchemes(): SMIColorSchemes {
            // Light and dark slots are filled by the same calls, so any light/dark difference has
            // to come from what those calls resolve at composition time.
            return SMIColorSchemes(
                lightColorTokens = SMIColorTokens.defaultColorTokens(),
                darkColorTokens = SMIColorTokens.defaultColorTokens(),
                lightBrandingTokens = SMIBrandingTokens.defaultBrandingTokens(),
                darkBrandingTokens = SMIBrandingTokens.defaultBrandingTokens(),
            )
        }
    }
}
