/*
 * Defines the set of color tokens for the SMI UI theme and turns it into a Material 3 ColorScheme.
 * A token set can come from three sources: Android color resources read during composition, a
 * fixed light palette, or a fixed dark palette. Any constructor argument left out is filled from
 * one shared light instance held in the companion. toColorScheme swaps the two brand groups when
 * it maps them. In the default light tokens, for example, Material primary becomes the secondary
 * token Blue20 and Material secondary becomes the primary token White10. Several Material roles
 * read the same token: onError, errorContainer and onErrorContainer all take primary, and the
 * scheme's surfaceVariant takes background.
 */
package com.salesforce.android.smi.ui.internal.theme.colors

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.salesforce.android.smi.ui.R

/**
 * Color tokens of the SMI UI theme. Any token left out falls back to the default light tokens.
 * [toColorScheme] maps the tokens onto the roles of a Material 3 [ColorScheme].
 */
data class SMIColorTokens(
    val primary: Color = defaultTokens.primary,
    val primaryVariant: Color = defaultTokens.primaryVariant,
    val onPrimary: Color = defaultTokens.onPrimary,

    val secondary: Color = defaultTokens.secondary,
    val onSecondaryVariant: Color = defaultTokens.onSecondaryVariant,
    val onSecondary: Color = defaultTokens.onSecondary,
    val secondaryActive: Color = defaultTokens.secondaryActive,
    val secondaryHighlight: Color = defaultTokens.secondaryHighlight,
    val onSecondaryTransparent: Color = defaultTokens.onSecondaryTransparent,
    val onSecondarySemiTransparent: Color = defaultTokens.onSecondarySemiTransparent,

    val surface: Color = defaultTokens.surface,
    val surfaceVariant: Color = defaultTokens.surfaceVariant,
    val surfaceSecondary: Color = defaultTokens.surfaceSecondary,
    val surfaceHighlight: Color = defaultTokens.surfaceHighlight,
    val onSurface: Color = defaultTokens.onSurface,
    val onSurfaceVariant: Color = defaultTokens.onSurfaceVariant,

    val background: Color = defaultTokens.background,
    val onBackground: Color = defaultTokens.onBackground,
    val onBackgroundSemiTransparent: Color = defaultTokens.onBackgroundSemiTransparent,

    val error: Color = defaultTokens.error,
    val warning: Color = defaultTokens.warning,
    val success: Color = defaultTokens.success,
    val tertiary: Color = defaultTokens.tertiary,
    val highlight: Color = defaultTokens.highlight,
) {
    /**
     * The companion holds the shared fallback instance and the three factories that build complete
     * token sets.
     */
    companion object {
        /**
         * Computed once, when the companion is initialised. Every default parameter of the
         * constructor reads from it, so any token left out of a call takes its light value. For
         * example, SMIColorTokens(primary = Color.Red).surface is the light palette's White10.
         */
        private val defaultTokens: SMIColorTokens = defaultLightColorTokens()

        /**
         * Must run inside composition because colorResource reads the current context's resources.
         * The colors therefore follow whatever resource qualifiers are active for that
         * configuration.
         */
        @Composable
        fun defaultColorTokens(): SMIColorTokens {
            // All 24 tokens are passed explicitly, so none of them falls back to the light
            // defaults held in defaultTokens.
            return SMIColorTokens(
                primary = colorResource(R.color.smi_color_primary),
                primaryVariant = colorResource(R.color.smi_color_primary_variant),
                onPrimary = colorResource(R.color.smi_color_on_primary),
                secondary = colorResource(R.color.smi_color_secondary),
                onSecondaryVariant = colorResource(R.color.smi_color_on_secondary_variant),
                onSecondary = colorResource(R.color.smi_color_on_secondary),
                secondaryActive = colorResource(R.color.smi_color_secondary_active),
                secondaryHighlight = colorResource(R.color.smi_color_secondary_highlight),
                onSecondaryTransparent = colorResource(R.color.smi_color_on_secondary_transparent),
                onSecondarySemiTransparent = colorResource(R.color.smi_color_on_secondary_semi_transparent),
                surface = colorResource(R.color.smi_color_surface),
                surfaceVariant = colorResource(R.color.smi_color_surface_variant),
                surfaceSecondary = colorResource(R.color.smi_color_surface_secondary),
                surfaceHighlight = colorResource(R.color.smi_color_surface_highlight),
                onSurface = colorResource(R.color.smi_color_on_surface),
                onSurfaceVariant = colorResource(R.color.smi_color_on_surface_variant),
                background = colorResource(R.color.smi_color_background),
                onBackground = colorResource(R.color.smi_color_on_background),
                onBackgroundSemiTransparent = colorResource(R.color.smi_color_on_background_semi_transparent),
                error = colorResource(R.color.smi_color_error),
                warning = colorResource(R.color.smi_color_warning),
                success = colorResource(R.color.smi_color_success),
                tertiary = colorResource(R.color.smi_color_tertiary),
                highlight = colorResource(R.color.smi_color_highlight),
            )
        }

        /**
         * Builds the light token set from DefaultLightTokenPalette. This is also the set that the
         * companion stores as the fallback for omitted constructor arguments.
         */
        fun defaultLightColorTokens(): SMIColorTokens {
            // Every parameter is given here, so no default expression is evaluated. That matters
            // because this call runs while defaultTokens is still being assigned. A default read
            // at this point would reach defaultTokens before it holds a value.
            return SMIColorTokens(
                primary = DefaultLightTokenPalette.White10,
                primaryVariant = DefaultLightTokenPalette.Grey30,
                onPrimary = DefaultLightTokenPalette.Grey80,
                secondary = DefaultLightTokenPalette.Blue20,
                onSecondaryVariant = DefaultLightTokenPalette.Grey30,
                onSecondary = DefaultLightTokenPalette.White0,
                secondaryActive = DefaultLightTokenPalette.Blue50,
                secondaryHighlight = DefaultLightTokenPalette.Blue80,
                onSecondaryTransparent = DefaultLightTokenPalette.White0,
                onSecondarySemiTransparent = DefaultLightTokenPalette.White0,
                surface = DefaultLightTokenPalette.White10,
                surfaceVariant = DefaultLightTokenPalette.White30,
                surfaceSecondary = DefaultLightTokenPalette.White40,
                surfaceHighlight = DefaultLightTokenPalette.Grey20,
                onSurface = DefaultLightTokenPalette.Grey80,
                onSurfaceVariant = DefaultLightTokenPalette.Blue20,
                background = DefaultLightTokenPalette.White20,
                onBackground = DefaultLightTokenPalette.Grey30,
                onBackgroundSemiTransparent = DefaultLightTokenPalette.Grey50,
                error = DefaultLightTokenPalette.Red50,
                warning = DefaultLightTokenPalette.Yellow50,
                success = DefaultLightTokenPalette.Green50,
                tertiary = DefaultLightTokenPalette.Black100,
                highlight = DefaultLightTokenPalette.Yellow30,
            )
        }

        /**
         * Builds the dark token set from a separate palette object, DefaultDarkTokenPalette. The
         * class never uses this set as a fallback; only the light set feeds the constructor
         * defaults.
         */
        fun defaultDarkColorTokens(): SMIColorTokens {
            // Every token is supplied, so nothing here depends on defaultTokens. Some roles share
            // a dark palette entry: primary and primaryVariant both take Grey80, and
            // surfaceVariant and surfaceSecondary both take Grey70.
            return SMIColorTokens(
                primary = DefaultDarkTokenPalette.Grey80,
                primaryVariant = DefaultDarkTokenPalette.Grey80,
                onPrimary = DefaultDarkTokenPalette.White10,
                secondary = DefaultDarkTokenPalette.Blue30,
                onSecondaryVariant = DefaultDarkTokenPalette.Black85,
                onSecondary = DefaultDarkTokenPalette.White0,
                secondaryActive = DefaultDarkTokenPalette.Blue80,
                secondaryHighlight = DefaultDarkTokenPalette.Blue10,
                onSecondaryTransparent = DefaultDarkTokenPalette.Grey40,
                onSecondarySemiTransparent = DefaultDarkTokenPalette.Grey30,
                surface = DefaultDarkTokenPalette.Black85,
                surfaceVariant = DefaultDarkTokenPalette.Grey70,
                surfaceSecondary = DefaultDarkTokenPalette.Grey70,
                surfaceHighlight = DefaultDarkTokenPalette.Grey55,
                onSurface = DefaultDarkTokenPalette.Grey10,
                onSurfaceVariant = DefaultDarkTokenPalette.White0,
                background = DefaultDarkTokenPalette.Black95,
                onBackground = DefaultDarkTokenPalette.Grey20,
                onBackgroundSemiTransparent = DefaultDarkTokenPalette.Grey50,
                error = DefaultDarkTokenPalette.Red50,
                warning = DefaultDarkTokenPalette.Yellow50,
                success = DefaultDarkTokenPalette.Green50,
                tertiary = DefaultDarkTokenPalette.Black100,
                highlight = DefaultDarkTokenPalette.Yellow30,
            )
        }
    }

    // The secondary tokens fill the Material primary roles and the primary tokens the secondary ones.
    fun toColorScheme() = ColorScheme(
        primary = secondary,
        onPrimary = onSecondary,
        primaryContainer = secondaryActive,
        onPrimaryContainer = onSecondaryVariant,
        inversePrimary = onPrimary,
        secondary = primary,
        onSecondary = onPrimary,
        secondaryContainer = background,
        onSecondaryContainer = onBackground,
        tertiary = secondaryHighlight,
        onTertiary = onSecondary,
        tertiaryContainer = secondaryActive,
        onTertiaryContainer = onSecondaryVariant,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        surfaceVariant = background,
        onSurfaceVariant = onSurfaceVariant,
        inverseSurface = primary,
        inverseOnSurface = onPrimary,
        error = error,
        onError = primary,
        errorContainer = primary,
        onErrorContainer = primary,
        outline = surfaceVariant,
        outlineVariant = onBackgroundSemiTransparent,
        scrim = onBackground,
        surfaceTint = primary,
    )
}
