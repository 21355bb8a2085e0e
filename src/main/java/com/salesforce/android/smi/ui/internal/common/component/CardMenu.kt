/*
 * Builds a rounded card menu of tappable text rows in Jetpack Compose. CardMenu supplies the card
 * and a padded column that holds the caller's rows, stacks them toward the bottom and scrolls only
 * when asked. CardMenuItem draws one row as a TextButton with an optional icon on each side, and a
 * divider below unless the row is marked last. The string-resource overload resolves its text and
 * hands everything to the String overload, which owns the press tracking and highlight. Colors
 * default to the theme's branding values.
 */
package com.salesforce.android.smi.ui.internal.common.component

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The card always fills the parent's width, because fillMaxWidth is chained after the caller's
 * modifier. Only horizontal padding is added, so the rows reach the card's top and bottom edges.
 */
@Composable
fun CardMenu(
    modifier: Modifier = Modifier,
    isScrollable: Boolean = false,
    colors: CardColors = CardDefaults.cardColors(
        containerColor = MaterialTheme.branding.common.cardBackground,
    ),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The scroll state is remembered even when scrolling is off, so the position survives if
    // isScrollable later changes.
    val scrollState = rememberScrollState()
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SMIDimens.Radius.dp16),
        colors = colors,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = SMIDimens.Padding.dp16, vertical = SMIDimens.zero)
                .verticalScroll(scrollState, enabled = isScrollable),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()
        }
    }
}

/**
 * Resolves the resource in composition and delegates to the String overload. This overload has no
 * pressedColor parameter, so its rows always use the Color.Unspecified default.
 */
@Composable
fun CardMenuItem(
    modifier: Modifier = Modifier,
    @StringRes text: Int,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    onClick: () -> Unit,
    isLastItem: Boolean = false,
    textAlign: TextAlign = TextAlign.Center,
    textStyle: TextStyle = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Normal),
    colors: ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = MaterialTheme.branding.common.ctaButtonsText,
    ),
) {
    CardMenuItem(
        modifier = modifier,
        text = stringResource(text),
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        onClick = onClick,
        isLastItem = isLastItem,
        textAlign = textAlign,
        textStyle = textStyle,
        colors = colors,
    )
}

/**
 * The caller's modifier reaches only the button. The divider is emitted as a sibling after it, so
 * both land in the enclosing layout, such as the CardMenu column.
 */
@Composable
fun CardMenuItem(
    modifier: Modifier = Modifier,
    text: String,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    onClick: () -> Unit,
    isLastItem: Boolean = false,
    textAlign: TextAlign = TextAlign.Center,
    textStyle: TextStyle = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Normal),
    colors: ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = MaterialTheme.branding.common.ctaButtonsText,
    ),
    pressedColor: Color = Color.Unspecified,
) {
    // The same source is passed to TextButton, so the pressed state read here follows the button's
    // real touches. Remembering it keeps one instance across recompositions, so press tracking is
    // not lost.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Highlight the item with the pressed color while it is being pressed
    val buttonModifier = if (isPressed) modifier.background(pressedColor) else modifier
    val shape = RoundedCornerShape(SMIDimens.Radius.dp16)

    TextButton(
        onClick = onClick,
        modifier = buttonModifier,
        shape = shape,
        colors = colors,
        interactionSource = interactionSource,
    ) {
        // The text has weight 1f, so it takes all leftover width and pushes the icons to the row's
        // edges. Within that middle span, textAlign places the label.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(SMIDimens.Padding.dp4),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            leadingIcon?.invoke()

            Text(
                text = text,
                modifier = Modifier.weight(1f),
                textAlign = textAlign,
                style = textStyle,
            )

            trailingIcon?.invoke()
        }
    }
    // Only the row marked last skips the divider, so no line appears under the final entry.
    // Because the divider sits outside the button, the press highlight does not cover it.
    if (!isLastItem) {
        Divider(
            thickness = SMIDimens.Stroke.dp1
        )
    }
}

/**
 * The second row is marked last, so no divider separates it from the cancel row that follows,
 * while the cancel row still draws one beneath it. All three rows use the camera icon.
 */
@Preview
@Composable
private fun CardMenuPreview() {
    SMITheme {
        CardMenu {
            CardMenuItem(
                text = stringResource(R.string.smi_ui_integration_camera),
                onClick = {},
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Camera,
                        tint = MaterialTheme.branding.common.ctaButtonsText,
                        contentDescription = stringResource(R.string.smi_ui_cd_camera_icon),
                    )
                },
            )

            CardMenuItem(
                text = stringResource(R.string.smi_ui_integration_library),
                onClick = {},
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Camera,
                        tint = MaterialTheme.branding.common.ctaButtonsText,
                        contentDescription = stringResource(R.string.smi_ui_cd_camera_icon),
                    )
                },
                isLastItem = true,
            )

            CardMenuItem(
                text = stringResource(R.string.smi_ui_cancel),
                onClick = {},
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Camera,
                        tint = MaterialTheme.branding.common.ctaButtonsText,
                        contentDescription = stringResource(R.string.smi_ui_cd_camera_icon),
                    )
                },
            )
        }
    }
}
