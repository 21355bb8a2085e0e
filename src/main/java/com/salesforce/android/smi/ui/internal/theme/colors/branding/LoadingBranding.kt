/*
 * Holds the five colours of the loading placeholders and offers two ways to fill them: from a set
 * of colour tokens, or from the app's colour resources inside composition.
 */
package com.salesforce.android.smi.ui.internal.theme.colors.branding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorTokens

/**
 * Branding for the placeholders shown while the chat feed loads.
 */
data class LoadingBranding(
    val avatar: Color,
    val textPlaceholder: Color,
    val sentBubbleBackground: Color,
    val receivedBubbleBackground: Color,
    val inputTextPlaceholder: Color,
) {
    /**
     * Maps tokens to roles: avatar, text placeholder and sent bubble share surfaceHighlight, while
     * the received bubble and the input placeholder share surfaceVariant. With no argument it uses
     * a default SMIColorTokens.
     */
    constructor(
        colorTokens: SMIColorTokens = SMIColorTokens(),
    ) : this(
        avatar = colorTokens.surfaceHighlight,
        textPlaceholder = colorTokens.surfaceHighlight,
        sentBubbleBackground = colorTokens.surfaceHighlight,
        receivedBubbleBackground = colorTokens.surfaceVariant,
        inputTextPlaceholder = colorTokens.surfaceVariant,
    )

    companion object {
        // Must run in composition because colorResource reads the current context. Each role has
        // its own resource here, so roles that share a token above can still be given different
        // colours.
        @Composable
        fun defaultLoadingBranding(): LoadingBranding {
            return LoadingBranding(
                avatar = colorResource(id = R.color.smi_loading_avatar),
                textPlaceholder = colorResource(id = R.color.smi_loading_text_placeholder),
                sentBubbleBackground = colorResource(id = R.color.smi_loading_sent_bubble_background),
                receivedBubbleBackground = colorResource(id = R.color.smi_loading_received_bubble_background),
                inputTextPlaceholder = colorResource(id = R.color.smi_loading_input_text_placeholder),
            )
        }
    }
}
