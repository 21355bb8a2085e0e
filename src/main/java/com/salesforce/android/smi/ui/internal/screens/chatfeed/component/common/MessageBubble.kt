/*
 * Draws the chat feed's message bubbles and their loading placeholders in Compose.
 * MessageContainer pushes a local message to the end of the row and a remote one to the start, and
 * it keeps a 64dp gap on the other side. MessageBubble owns two kinds of state: the long-press
 * menu flag, which it passes down to MessageBubbleBody and the copy menu, and three colour
 * animatables. When highlight is set, the bubble starts in highlight colours with a thicker
 * border. After a 2-second hold, the three colours fade back together over one second. Each
 * preview wraps one sample bubble or placeholder in SMITheme.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common

import androidx.compose.animation.Animatable
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.animation.shimmerBackground
import com.salesforce.android.smi.ui.internal.theme.SMIDimens.Padding.dp12
import com.salesforce.android.smi.ui.internal.theme.SMIDimens.Padding.dp64
import com.salesforce.android.smi.ui.internal.theme.SMIDimens.Radius.dp16
import com.salesforce.android.smi.ui.internal.theme.SMIDimens.Stroke.dp1
import com.salesforce.android.smi.ui.internal.theme.SMIDimens.Stroke.dp3
import com.salesforce.android.smi.ui.internal.theme.SMIDimens.zero
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay

/**
 * A container for chat feed message bubbles. This container will align its children content to the
 * end of the chat feed if [isLocal] is true.
 */
@Composable
private fun MessageContainer(
    isLocal: Boolean,
    content: @Composable RowScope.() -> Unit,
) {
    // The 64dp inset sits on the side away from the alignment, so a local bubble never reaches the
    // start edge and a remote one never reaches the end edge.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = if (isLocal) dp64 else zero,
                    end = if (isLocal) zero else dp64,
                ),
        horizontalArrangement = if (isLocal) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
        content = content,
    )
}

/**
 * An internal bubble implementation that creates the [MessageContainer] and the actual bubble
 * surface. This function will update the content color and container colors if [highlight] is true.
 */
@Composable
fun MessageBubble(
    modifier: Modifier = Modifier,
    isLocal: Boolean,
    colors: BubbleColors = if (isLocal) defaultOutboundColors() else defaultInboundColors(),
    leadingContent: @Composable (() -> Unit)? = null,
    contentPadding: PaddingValues = messageBubbleDefaultContentPadding(),
    contentSpacedBy: Dp = zero,
    onCopy: String?,
    onClick: (() -> Unit)? = null,
    highlight: Boolean = false,
    useIntrinsicSize: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Long press toggles this flag. Dismissing the menu or copying sets it back to false. When
    // onCopy is null nothing is shown, although the flag still flips.
    var isExpanded by remember { mutableStateOf(false) }

    // These animatables are remembered without keys, so their starting colour is picked from
    // highlight and colors only on first composition. Later changes to either argument do not
    // reset them.
    val containerOutlineColor =
        remember {
            Animatable(
                if (highlight) {
                    colors.containerOutlineHighlightColor
                } else {
                    colors.containerOutlineColor
                },
            )
        }
    val containerColor =
        remember {
            Animatable(
                if (highlight) {
                    colors.containerHighlightColor
                } else {
                    colors.containerColor
                },
            )
        }
    val contentColor =
        remember {
            Animatable(
                if (highlight) {
                    colors.contentHighlightColor
                } else {
                    colors.contentColor
                },
            )
        }

    // Handle highlighting animations
    val borderSize by
        animateDpAsState(
            if (containerOutlineColor.value == colors.containerOutlineHighlightColor) {
                // The border is 3dp only while the outline colour exactly equals the highlight
                // colour. The fade moves the colour on its first frame, so the border starts
                // shrinking towards 1dp as soon as the fade begins, not when it ends.
                dp3
            } else {
                dp1
            },
            label = "highlightAnimation",
        )
    // Keyed on Unit, this runs once each time the bubble enters composition, so highlight is only
    // checked then. If the bubble leaves composition, the effect is cancelled and the fades stop
    // wherever they are.
    LaunchedEffect(Unit) {
        if (highlight) {
            // The highlight holds for 2000ms, then HIGHLIGHT_FADE_MILLIS (1000) of fading follows,
            // so a highlight lasts about 3 seconds. The three async children run concurrently, and
            // awaitAll returns only after every fade finishes.
            delay(2000L)
            awaitAll(
                async { animateOutlineHighlight(containerOutlineColor, colors) },
                async { animateContainerHighlight(containerColor, colors) },
                async { animateContentHighlight(contentColor, colors) },
            )
        }
    }

    MessageContainer(isLocal = isLocal) {
        // The surface reads each animatable's value here, so every animation frame recomposes it
        // with the new colours. A tap forwards to onClick only when one is given, and a long press
        // toggles isExpanded.
        Surface(
            modifier =
                modifier.combinedClickable(
                    onClick = { onClick?.invoke() },
                    onLongClick = { isExpanded = !isExpanded },
                ),
            shape = getBubbleShape(isLocal = isLocal),
            color = containerColor.value,
            contentColor = contentColor.value,
            border = BorderStroke(
                width = borderSize,
                color = containerOutlineColor.value,
            ),
        ) {
            // The body receives isExpanded and writes changes back through onExpandedChange. This
            // keeps the one flag in MessageBubble the only state for the menu.
            MessageBubbleBody(
                onCopy = onCopy,
                isExpanded = isExpanded,
                onExpandedChange = { expanded -> isExpanded = expanded },
                useIntrinsicSize = useIntrinsicSize,
                contentSpacedBy = contentSpacedBy,
                leadingContent = leadingContent,
                contentPadding = contentPadding,
                content = content,
            )
        }
    }
}

/**
 * All four sides default to 12dp, and each side can be overridden alone. For example, top = zero
 * keeps 12dp on start, end and bottom.
 */
fun messageBubbleDefaultContentPadding(
    start: Dp = dp12,
    top: Dp = dp12,
    end: Dp = dp12,
    bottom: Dp = dp12,
) = PaddingValues(
    start = start,
    top = top,
    end = end,
    bottom = bottom,
)

/** Default [BubbleColors] for messages sent by the local user, taken from the branding theme. */
@Composable
fun defaultOutboundColors(
    containerColor: Color = MaterialTheme.branding.chatFeed.sentBubbleBackground,
    contentColor: Color = MaterialTheme.branding.chatFeed.sentBubbleText,
    containerOutlineHighlightColor: Color = MaterialTheme.branding.options.messageSearchHighlightBorderUser,
    contentHighlightColor: Color = MaterialTheme.branding.options.messageSearchHighlightTextUser,
    containerHighlightColor: Color = MaterialTheme.branding.options.messageSearchHighlightBackgroundUser,
): BubbleColors =
    BubbleColors(
        containerColor = containerColor,
        contentColor = contentColor,
        containerOutlineHighlightColor = containerOutlineHighlightColor,
        contentHighlightColor = contentHighlightColor,
        containerHighlightColor = containerHighlightColor,
    )

/** Default [BubbleColors] for messages received from a remote participant, taken from the branding theme. */
@Composable
fun defaultInboundColors(
    containerColor: Color = MaterialTheme.branding.chatFeed.receivedBubbleBackground,
    contentColor: Color = MaterialTheme.branding.chatFeed.receivedBubbleText,
    disabledContainerColor: Color = MaterialTheme.branding.common.buttonDisabledBackground,
    disabledContentColor: Color = MaterialTheme.branding.common.buttonDisabledText,
    containerOutlineColor: Color = MaterialTheme.branding.chatFeed.receivedBubbleBorder,
    secondaryContentColor: Color = contentColor,
    secondaryContainerOutlineColor: Color = containerOutlineColor,
    containerOutlineHighlightColor: Color = MaterialTheme.branding.options.messageSearchHighlightBorderAgent,
    contentHighlightColor: Color = MaterialTheme.branding.options.messageSearchHighlightTextAgent,
    containerHighlightColor: Color = MaterialTheme.branding.options.messageSearchHighlightBackgroundAgent,
): BubbleColors =
    BubbleColors(
        containerColor,
        contentColor,
        disabledContainerColor,
        disabledContentColor,
        containerOutlineColor,
        secondaryContentColor,
        secondaryContainerOutlineColor,
        containerOutlineHighlightColor,
        contentHighlightColor,
        containerHighlightColor,
    )

/**
 * Three corners are rounded at 16dp, and the bottom corner on the aligned side is square. A local
 * bubble has a square bottomEnd, and a remote one a square bottomStart. Start and end follow
 * layout direction, so in right-to-left layouts the square corner moves with the alignment.
 */
private fun getBubbleShape(isLocal: Boolean): RoundedCornerShape =
    RoundedCornerShape(
        topStart = dp16,
        topEnd = dp16,
        bottomStart =
            if (isLocal) {
                dp16
            } else {
                zero
            },
        bottomEnd =
            if (isLocal) {
                zero
            } else {
                dp16
            },
    )

/** Contextual menu that lets the user copy [onCopy] to the clipboard. */
@Composable
private fun MessageBubbleContextualMenu(
    isExpanded: Boolean,
    onCopy: String?,
    onDismiss: () -> Unit,
) {
    // Only display menu if a copy string is provided
    if (onCopy != null) {
        // Menu popup for copy button
        val clipboard = LocalClipboardManager.current

        // onDismissRequest routes outside taps and back presses to onDismiss, which clears the
        // flag owned by MessageBubble. The menu has a single copy item.
        DropdownMenu(
            expanded = isExpanded,
            onDismissRequest = onDismiss,
            modifier = Modifier.padding(zero),
            content = {
                DropdownMenuItem(
                    text = { MessageBubbleContextualMenuLabel() },
                    onClick = { copyToClipboard(clipboard, onCopy, onDismiss) },
                )
            },
        )
    }
}

/** A shimmering placeholder shown in place of a message bubble while content is loading. */
@Composable
fun MessageBubblePlaceholder(
    isLocal: Boolean,
    width: Dp,
    height: Dp,
) {
    // The placeholder takes its colour from the loading branding for the matching side, not from
    // the bubble colours.
    val color =
        when (isLocal) {
            true -> MaterialTheme.branding.loading.sentBubbleBackground
            false -> MaterialTheme.branding.loading.receivedBubbleBackground
        }

    MessageContainer(isLocal = isLocal) {
        // The shimmer uses getBubbleShape, so the placeholder has the same outline as the bubble
        // that will replace it.
        Box(
            modifier =
                Modifier
                    .size(width, height)
                    .shimmerBackground(color, getBubbleShape(isLocal = isLocal)),
        )
    }
}

/**
 * Each preview wraps its content in SMITheme, because the bubble's default colours are read from
 * MaterialTheme.branding.
 */
@Composable
private fun MessageBubbleLocalPreview() {
    SMITheme {
        MessageBubbleLocalPreviewContent()
    }
}

@Composable
private fun MessageBubbleRemotePreview() {
    SMITheme {
        MessageBubbleRemotePreviewContent()
    }
}

@Composable
private fun MessageBubbleLocalLeadingPreview() {
    SMITheme {
        MessageBubbleLocalLeadingPreviewContent()
    }
}

@Composable
private fun MessageBubbleRemoteLeadingPreview() {
    SMITheme {
        MessageBubbleRemoteLeadingPreviewContent()
    }
}

/**
 * The two placeholder previews differ only in side, which shows both alignments and both loading
 * colours.
 */
@Composable
private fun MessageBubblePlaceholderLocalPreview() {
    SMITheme {
        MessageBubblePlaceholderLocalPreviewContent()
    }
}

@Composable
private fun MessageBubblePlaceholderPreview() {
    SMITheme {
        MessageBubblePlaceholderPreviewContent()
    }
}

/** How long a highlighted bubble takes to fade back to its normal colours. */
private const val HIGHLIGHT_FADE_MILLIS = 1000

/**
 * The bubble's padded content, with [leadingContent] before it, and the copy menu. With
 * [useIntrinsicSize] the content is as wide as its widest child, so children may fill that width.
 */
@Composable
private fun MessageBubbleBody(
    onCopy: String?,
    isExpanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    useIntrinsicSize: Boolean,
    contentSpacedBy: Dp,
    leadingContent: (@Composable () -> Unit)?,
    contentPadding: PaddingValues,
    content: @Composable () -> Unit,
) {
    // With useIntrinsicSize, the row is fixed to its max intrinsic width. Children that fill their
    // width then expand to that measured width rather than to all the space the surface offers.
    Row(
        modifier = Modifier
            .padding(contentPadding)
            .then(if (useIntrinsicSize) Modifier.width(IntrinsicSize.Max) else Modifier),
        horizontalArrangement = Arrangement.spacedBy(contentSpacedBy),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Leading content comes first and is separated from content by contentSpacedBy, which is
        // zero by default. Both are centred vertically.
        leadingContent?.invoke()
        content()
    }
    // The menu is composed inside the surface's content, next to the row. The dropdown therefore
    // opens anchored to this bubble.
    MessageBubbleContextualMenu(
        isExpanded = isExpanded,
        onCopy = onCopy,
        onDismiss = { onExpandedChange(false) },
    )
}

@Composable
private fun MessageBubbleContextualMenuLabel() {
    // The label text comes from the smi_message_copy string resource.
    Text(text = stringResource(R.string.smi_message_copy))
}

/** Puts [text] on the clipboard, then closes the menu. */
fun copyToClipboard(clipboard: ClipboardManager, text: String, onDismiss: () -> Unit) {
    // The text is copied first and the menu is closed afterwards, so the menu closes only once
    // setText has returned.
    clipboard.setText(AnnotatedString(text))
    onDismiss()
}

/**
 * animateTo suspends until the outline reaches its normal colour, taking 1000ms, or until the
 * calling effect is cancelled. It starts from whatever value the animatable currently holds.
 */
suspend fun animateOutlineHighlight(animatable: Animatable<Color, AnimationVector4D>, colors: BubbleColors) {
    animatable.animateTo(colors.containerOutlineColor, tween(HIGHLIGHT_FADE_MILLIS))
}

/**
 * Fades the bubble background back to colors.containerColor with the same 1000ms tween as the
 * outline.
 */
suspend fun animateContainerHighlight(animatable: Animatable<Color, AnimationVector4D>, colors: BubbleColors) {
    animatable.animateTo(colors.containerColor, tween(HIGHLIGHT_FADE_MILLIS))
}

/**
 * Fades the text colour back to colors.contentColor. The three fades share one duration, so all
 * three channels arrive at the same moment.
 */
suspend fun animateContentHighlight(animatable: Animatable<Color, AnimationVector4D>, colors: BubbleColors) {
    animatable.animateTo(colors.contentColor, tween(HIGHLIGHT_FADE_MILLIS))
}

/**
 * The same string is displayed and passed as onCopy, so copying from a preview puts the shown text
 * on the clipboard.
 */
private const val PREVIEW_TEXT = "Hello world!"

@Composable
private fun MessageBubbleLocalPreviewContent() {
    MessageBubble(isLocal = true, onCopy = PREVIEW_TEXT) { Text(text = PREVIEW_TEXT) }
}

@Composable
private fun MessageBubbleRemotePreviewContent() {
    MessageBubble(isLocal = false, onCopy = PREVIEW_TEXT) { Text(text = PREVIEW_TEXT) }
}

@Composable
private fun MessageBubbleLocalLeadingPreviewContent() {
    // The "!" shows the leading slot beside the text, with default zero spacing and intrinsic
    // sizing.
    MessageBubble(isLocal = true, leadingContent = { Text(text = "!") }, onCopy = PREVIEW_TEXT) { Text(text = PREVIEW_TEXT) }
}

@Composable
private fun MessageBubbleRemoteLeadingPreviewContent() {
    MessageBubble(isLocal = false, leadingContent = { Text(text = "!") }, onCopy = PREVIEW_TEXT) { Text(text = PREVIEW_TEXT) }
}

@Composable
private fun MessageBubblePlaceholderLocalPreviewContent() {
    // A 64dp square is enough to show the shimmer and the square bottom-end corner of a local
    // bubble.
    MessageBubblePlaceholder(isLocal = true, width = dp64, height = dp64)
}

@Composable
private fun MessageBubblePlaceholderPreviewContent() {
    MessageBubblePlaceholder(isLocal = false, width = dp64, height = dp64)
}
