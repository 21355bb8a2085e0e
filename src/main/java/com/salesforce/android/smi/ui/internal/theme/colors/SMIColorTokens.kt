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
     * The three factories differ only in where the colors come from: resources for
     * defaultColorTokens, and fixed palette values for the light and dark variants.
     */
    companion object {
        /**
         * Built by defaultLightColorTokens, which passes every parameter, so no constructor
         * default is read while this value is still uninitialized. A default read at that point
         * would find this field still null and fail during companion initialization.
         */
        private val defaultTokens: SMIColorTokens = defaultLightColorTokens()

        /**
         * Reads Android color resources, so it can only be called during composition. The values
         * follow the current configuration's resource qualifiers, such as night mode, instead of a
         * fixed palette.
         */
        @Composable
        fun defaultColorTokens(): SMIColorTokens {
            // Every token is supplied from a resource, so none of the light defaults reach the
            // result.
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
         * Must keep passing every parameter, because its result becomes defaultTokens, which all
         * constructor defaults read. This function does not need composition, so it can supply
         * tokens before any composable runs.
         */
        fun defaultLightColorTokens(): SMIColorTokens {
            return SMIColorTokens(
                primary = DefaultLightTokenPalette.white10,
                primaryVariant = DefaultLightTokenPalette.grey30,
                onPrimary = DefaultLightTokenPalette.grey80,
                secondary = DefaultLightTokenPalette.blue20,
                onSecondaryVariant = DefaultLightTokenPalette.grey30,
                onSecondary = DefaultLightTokenPalette.white0,
                secondaryActive = DefaultLightTokenPalette.blue50,
                secondaryHighlight = DefaultLightTokenPalette.blue80,
                onSecondaryTransparent = DefaultLightTokenPalette.white0,
                onSecondarySemiTransparent = DefaultLightTokenPalette.white0,
                surface = DefaultLightTokenPalette.white10,
                surfaceVariant = DefaultLightTokenPalette.white30,
                surfaceSecondary = DefaultLightTokenPalette.white40,
                surfaceHighlight = DefaultLightTokenPalette.grey20,
                onSurface = DefaultLightTokenPalette.grey80,
                onSurfaceVariant = DefaultLightTokenPalette.blue20,
                background = DefaultLightTokenPalette.white20,
                onBackground = DefaultLightTokenPalette.grey30,
                onBackgroundSemiTransparent = DefaultLightTokenPalette.grey50,
                error = DefaultLightTokenPalette.red50,
                warning = DefaultLightTokenPalette.yellow50,
                success = DefaultLightTokenPalette.green50,
                tertiary = DefaultLightTokenPalette.black100,
                highlight = DefaultLightTokenPalette.yellow30,
            )
        }

        /**
         * Any parameter left out here would take the light default rather than a dark one, so each
         * token is set explicitly.
         */
        fun defaultDarkColorTokens(): SMIColorTokens {
            return SMIColorTokens(
                primary = DefaultDarkTokenPalette.grey80,
                primaryVariant = DefaultDarkTokenPalette.grey80,
                onPrimary = DefaultDarkTokenPalette.white10,
                secondary = DefaultDarkTokenPalette.blue30,
                onSecondaryVariant = DefaultDarkTokenPalette.black85,
                onSecondary = DefaultDarkTokenPalette.white0,
                secondaryActive = DefaultDarkTokenPalette.blue80,
                secondaryHighlight = DefaultDarkTokenPalette.blue10,
                onSecondaryTransparent = DefaultDarkTokenPalette.grey40,
                onSecondarySemiTransparent = DefaultDarkTokenPalette.grey30,
                surface = DefaultDarkTokenPalette.black85,
                surfaceVariant = DefaultDarkTokenPalette.grey70,
                surfaceSecondary = DefaultDarkTokenPalette.grey70,
                surfaceHighlight = DefaultDarkTokenPalette.grey55,
                onSurface = DefaultDarkTokenPalette.grey10,
                onSurfaceVariant = DefaultDarkTokenPalette.white0,
                background = DefaultDarkTokenPalette.black95,
                onBackground = DefaultDarkTokenPalette.grey20,
                onBackgroundSemiTransparent = DefaultDarkTokenPalette.grey50,
                error = DefaultDarkTokenPalette.red50,
                warning = DefaultDarkTokenPalette.yellow50,
                success = DefaultDarkTokenPalette.green50,
                tertiary = DefaultDarkTokenPalette.black100,
                highlight = DefaultDarkTokenPalette.yellow30,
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
