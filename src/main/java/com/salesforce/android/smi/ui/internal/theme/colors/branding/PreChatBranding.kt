/*
 * Holds the seven colours of the pre-chat form and builds them either from colour tokens or,
 * inside composition, from the app's colour resources.
 */
package com.salesforce.android.smi.ui.internal.theme.colors.branding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorTokens

/**
 * Branding for the pre-chat form.
 */
data class PreChatBranding(
    val prechatBackground: Color,
    val prechatText: Color,
    val prechatTextActive: Color,
    val prechatBorder: Color,
    val prechatDisabled: Color,
    val prechatError: Color,
    val prechatInputBackground: Color,
) {
    /**
     * Maps tokens to roles; for example, the active text colour is the secondary token and the
     * disabled colour is the semi-transparent onBackground token. PreChatButton uses these two as
     * its enabled and disabled container colours, and the default argument builds a fresh
     * SMIColorTokens.
     */
    constructor(
        colorTokens: SMIColorTokens = SMIColorTokens(),
    ) : this(
        prechatBackground = colorTokens.background,
        prechatText = colorTokens.onSurface,
        prechatTextActive = colorTokens.secondary,
        prechatBorder = colorTokens.onBackground,
        prechatDisabled = colorTokens.onBackgroundSemiTransparent,
        prechatError = colorTokens.error,
        prechatInputBackground = colorTokens.surface,
    )

    companion object {
        // Must run in composition because colorResource resolves through the current context. Each
        // role reads its own resource, so an app can restyle any one role by overriding just that
        // colour.
        @Composable
        fun defaultPreChatBranding(): PreChatBranding {
            return PreChatBranding(
                prechatBackground = colorResource(id = R.color.smi_prechat_background),
                prechatText = colorResource(id = R.color.smi_prechat_text),
                prechatTextActive = colorResource(id = R.color.smi_prechat_text_active),
                prechatBorder = colorResource(id = R.color.smi_prechat_border),
                prechatDisabled = colorResource(id = R.color.smi_prechat_disabled),
                prechatError = colorResource(id = R.color.smi_prechat_error),
                prechatInputBackground = colorResource(id = R.color.smi_prechat_input_background),
            )
        }
    }
}
