package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common

import androidx.compose.material3.ButtonColors
import androidx.compose.ui.graphics.Color

/**
 * The colours of a message bubble: normal, disabled, secondary, and those a highlighted bubble
 * starts from. Unset colours follow the container and content colours; the outline then blends
 * into the container.
 */
data class BubbleColors(
    val containerColor: Color,
    val contentColor: Color,
    val disabledContainerColor: Color = containerColor,
    val disabledContentColor: Color = contentColor,
    val containerOutlineColor: Color = containerColor,
    val secondaryContentColor: Color = contentColor,
    val secondaryContainerOutlineColor: Color = containerOutlineColor,
    val containerOutlineHighlightColor: Color,
    val contentHighlightColor: Color,
    val containerHighlightColor: Color,
) {
    /** The same colours for a button. */
    val asButtonColors: ButtonColors
        get() = ButtonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = disabledContentColor,
        )
}
