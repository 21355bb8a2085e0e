/*
 * Wraps content in the SMI theme. It uses the override color schemes, or the defaults when there
 * is none, and picks light or dark tokens from the darkTheme flag. Branding tokens go out through
 * a composition local, color tokens and typography through MaterialTheme, and a ripple
 * configuration sits innermost. The branding extension reads those branding tokens back inside
 * that content.
 */
package com.salesforce.android.smi.ui.internal.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.salesforce.android.smi.ui.internal.theme.colors.SMIBrandingTokens
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorSchemes

@Composable
internal fun SMITheme(
    colorsOverride: SMIColorSchemes? = null,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colorSchemes = colorsOverride ?: SMIColorSchemes.defaultColorSchemes()
    // Branding and color tokens are both chosen with the same darkTheme value, so the two always
    // come from the same mode.
    CompositionLocalProvider(SMIColorSchemes.LocalBrandingTokens provides colorSchemes.currentBrandingTokens(darkTheme)) {
        MaterialTheme(
            colorScheme = colorSchemes.currentColorTokens(darkTheme).toColorScheme(),
            typography = SMITypes.typography,
        ) {
            // The ripple setting is provided inside MaterialTheme, so it covers all of the
            // content.
            CompositionLocalProvider(LocalRippleConfiguration provides SMIRippleTheme, content = content)
        }
    }
}

/** Branding tokens provided by [SMITheme]. Usage: MaterialTheme.branding */
internal val MaterialTheme.branding: SMIBrandingTokens
    /**
     * The getter is composable because reading a composition local's current value needs an active
     * composition.
     */
    @Composable
    get() = SMIColorSchemes.LocalBrandingTokens.current
