/*
 * Renders a chat message input box: a rounded, bordered, scrollable column with an optional
 * attachment strip above a multi-line text field. The caller owns the text and the attachment
 * list, and edits and removals go back through the two callbacks. Two triggers keep the column
 * scrolled to its bottom: a global layout listener on the host view that lives as long as the
 * composition, and an effect that reruns on every text change. When disabled, the text and
 * placeholder turn transparent and the placeholder shows a shimmer, so the field reads as loading.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.input

import android.net.Uri
import android.view.ViewTreeObserver
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.animation.shimmerBackground
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding
import kotlinx.coroutines.launch

/**
 * Stateless: the shown text only changes when the caller passes a new value after onValueChange.
 */
@Composable
internal fun RichInputField(
    modifier: Modifier = Modifier,
    isEnabled: Boolean = true,
    text: String,
    attachments: List<Uri>,
    onValueChange: (String) -> Unit,
    onIndexRemoved: (index: Int) -> Unit
) {
    // Shared by the Column's verticalScroll modifier and both scroll-to-bottom triggers; maxValue
    // is how far the content overflows the column.
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val view = LocalView.current
    val viewTreeObserver = view.viewTreeObserver

    // Keyed on the observer, so a different observer gets a fresh listener, and onDispose removes
    // it so no callback outlives the composable.
    DisposableEffect(viewTreeObserver) {
        // Runs after any layout pass in the view tree, such as the keyboard opening or the
        // attachment strip appearing, which catches size changes that no text edit causes.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // if the view can scroll, scroll to the bottom of the view.
            if (scrollState.canScrollForward) coroutineScope.launch {
                // scrollTo suspends, so the plain callback launches it in the composition's
                // coroutine scope.
                scrollState.scrollTo(scrollState.maxValue)
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    // Reruns for each new text value, so a line that makes the content taller brings the end of
    // the text into view.
    LaunchedEffect(text) {
        // if the view can scroll, scroll to the bottom of the view.
        if (scrollState.canScrollForward) coroutineScope.launch {
            scrollState.scrollTo(scrollState.maxValue)
        }
    }

    // A disabled field hides its text entirely instead of dimming it.
    val textColor = when (isEnabled) {
        true -> MaterialTheme.branding.common.inputText
        false -> Color.Transparent
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = SMIDimens.Stroke.dp1,
                color = MaterialTheme.branding.common.inputBorder,
                shape = RoundedCornerShape(SMIDimens.Radius.dp24)
            )
            .background(
                color = MaterialTheme.branding.common.inputBackground,
                shape = RoundedCornerShape(SMIDimens.Radius.dp24)
            )
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // The strip is composed only for a non-empty list, so with no attachments the column holds
        // just the text field.
        if (attachments.isNotEmpty()) {
            InputFieldAttachments(
                attachments = attachments,
                onIndexRemoved = onIndexRemoved
            )
        }

        // Grows from one to six lines. Its container and indicator colors are transparent, so the
        // Column's border and background form the visible box.
        TextField(
            value = text,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth(),
            enabled = isEnabled,
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                color = textColor
            ),
            placeholder = {
                val loadingModifier = if (!isEnabled) {
                    // Shimmer appears only when disabled. disabledPlaceholderColor is transparent,
                    // so only the shimmer shape shows, not the words.
                    Modifier.shimmerBackground(
                        color = MaterialTheme.branding.loading.inputTextPlaceholder,
                        shape = RoundedCornerShape(SMIDimens.Radius.dp24)
                    )
                } else {
                    // An empty Modifier makes the then call below a no-op when enabled.
                    Modifier
                }

                Text(
                    text = stringResource(id = R.string.smi_feed_input_text),
                    modifier = Modifier
                        .then(loadingModifier)
                )
            },
            singleLine = false,
            maxLines = 6,
            minLines = 1,
            colors = TextFieldDefaults
                .colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,

                    focusedPlaceholderColor = MaterialTheme.branding.common.inputPlaceholder,
                    unfocusedPlaceholderColor = MaterialTheme.branding.common.inputPlaceholder,
                    disabledPlaceholderColor = Color.Transparent,

                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                )
        )
    }
}

/**
 * Preview with text and the field enabled by default.
 */
@Preview
@Composable
private fun RichInputFieldPreview() {
    SMITheme {
        RichInputField(
            modifier = Modifier.padding(SMIDimens.Padding.dp16),
            text = "Hello from the preview",
            attachments = emptyList(),
            onValueChange = {},
            onIndexRemoved = {}
        )
    }
}

/**
 * Preview with empty text, so the placeholder shows in its normal color.
 */
@Preview
@Composable
private fun RichInputFieldEmptyPreview() {
    SMITheme {
        RichInputField(
            modifier = Modifier.padding(SMIDimens.Padding.dp16),
            text = "",
            attachments = emptyList(),
            onValueChange = {},
            onIndexRemoved = {}
        )
    }
}

/**
 * Preview of the disabled state: text hidden and, with a non-empty value, no placeholder or
 * shimmer shown.
 */
@Preview
@Composable
private fun RichInputFieldDisabledPreview() {
    SMITheme {
        RichInputField(
            modifier = Modifier.padding(SMIDimens.Padding.dp16),
            isEnabled = false,
            text = "Hello from the preview",
            attachments = emptyList(),
            onValueChange = {},
            onIndexRemoved = {}
        )
    }
}
