/*
 * Shows a conversation's quick-reply options as a wrapping row of branded buttons.
 * QuickRepliesEntry keeps only title options and passes them to QuickRepliesFlowRow, which turns
 * each one into a QuickReplyButton. A tap sends the chosen OptionItem back through onSelection.
 * The caller owns both that callback and the reply value that hides the row.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

/**
 * The row appears at once with no enter animation. When reply turns non-null, it fades out instead
 * of vanishing.
 */
@Composable
fun QuickRepliesEntry(
    optionItems: List<OptionItem.TypedOptionItem>,
    reply: Message?,
    onSelection: (OptionItem) -> Unit,
) {
    // Quick replies are only shown while no reply exists.
    AnimatedVisibility(
        visible = reply == null,
        enter = EnterTransition.None,
        exit = fadeOut(),
    ) {

        // Other TypedOptionItem kinds are dropped here because only title options carry a title to
        // show. If none remain, the FlowRow is composed with no children.
        QuickRepliesFlowRow(
            optionItems.filterIsInstance<OptionItem.TypedOptionItem.TitleOptionItem>(),
            onSelection
        )
    }
}

@Composable
@OptIn(ExperimentalLayoutApi::class)
fun QuickRepliesFlowRow(
    optionItems: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    onSelection: (OptionItem) -> Unit
) {
    // Buttons wrap onto a new line when the width runs out. There is an 8dp gap between buttons
    // and between lines, and every line is packed from the start edge.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8, alignment = Alignment.Start),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8, Alignment.Top)
    ) {
        optionItems.forEach { option ->
            QuickReplyButton(text = option.titleItem.title) {
                // The whole option is sent, not just its title, so the caller still has its
                // optionId and componentId.
                onSelection(option)
            }
        }
    }
}

@Composable
private fun QuickReplyButton(
    text: String,
    onSelection: () -> Unit
) {
    // Container and border colours come from the received-bubble branding, so the buttons match
    // incoming messages.
    TextButton(
        onClick = onSelection,
        shape = RoundedCornerShape(SMIDimens.Radius.dp16),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.branding.chatFeed.receivedBubbleBackground,
            contentColor = MaterialTheme.branding.common.buttonText,
            disabledContainerColor = MaterialTheme.branding.chatFeed.receivedBubbleBackground,
            disabledContentColor = MaterialTheme.branding.common.buttonDisabledText,
        ),
        border = BorderStroke(
            width = SMIDimens.Stroke.dp1,
            color = MaterialTheme.branding.chatFeed.receivedBubbleBorder,
        ),
        contentPadding = PaddingValues(SMIDimens.Padding.dp16)
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Preview
@Composable
private fun QuickRepliesEntryPreview() {
    // Each index becomes both the optionId and the title, so index 0 gives optionId "0" and title
    // "Option 1", up to "9" and "Option 10".
    val optionItems = List(10) {
        OptionItem.TypedOptionItem.TitleOptionItem(
            optionId = it.toString(),
            componentId = null,
            titleItem = TitleItem.DefaultTitleItem(
                title = "Option ${it + 1}",
            ),
        )
    }

    SMITheme {
        // Passing reply as null keeps the quick replies visible in the preview.
        QuickRepliesEntry(optionItems, reply = null, {})
    }
}
