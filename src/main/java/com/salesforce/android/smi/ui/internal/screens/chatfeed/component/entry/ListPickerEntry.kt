/*
 * Renders a list-picker message from the other party as a chat bubble: a title, then one
 * full-width button per title option, separated by dividers. ListPickerEntry wraps the content in
 * a non-local MessageBubble with no padding and the title as copy text. It keeps only title-typed
 * options and narrows the reply to a choices-response message before handing both to
 * ListPickerColumn. Once such a reply exists, every button is disabled and the option matching the
 * reply's first selection is drawn in the selected colours; before that, tapping a button passes
 * its option to onSelection.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.MessageBubble
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding

@Composable
fun ListPickerEntry(
    highlight: Boolean,
    title: String,
    optionItems: List<OptionItem.TypedOptionItem>,
    reply: Message?,
    onSelection: (OptionItem) -> Unit,
) {
    MessageBubble(
        isLocal = false,
        contentPadding = PaddingValues(SMIDimens.zero),
        onCopy = title,
        highlight = highlight,
    ) {
        // Other TypedOptionItem subtypes are dropped and never shown; if none remain, only the
        // title is drawn.
        val titleOptions = optionItems.filterIsInstance<OptionItem.TypedOptionItem.TitleOptionItem>()
        // A reply of any other Message type becomes null here, so it leaves the buttons enabled as
        // if nothing had been answered.
        ListPickerColumn(title, titleOptions, reply as? Message.ChoicesResponseMessage, onSelection)
    }
}

@Composable
private fun ListPickerColumn(
    title: String,
    optionItems: List<OptionItem.TypedOptionItem.TitleOptionItem>,
    reply: Message.ChoicesResponseMessage?,
    onSelection: (OptionItem) -> Unit,
) {
    // Only the first selection counts: a reply selecting options b and c highlights only b. If the
    // content is not a selections format or holds no selections, the id is null.
    val selectedOptionId = (reply?.content as? ChoicesResponseFormat.ChoicesResponseSelectionsFormat)?.selectedOptions?.firstOrNull()?.optionId

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = title,
            modifier = Modifier.padding(SMIDimens.Padding.dp12),
            color = MaterialTheme.branding.chatFeed.receivedBubbleText,
            style = MaterialTheme.typography.bodyMedium,
        )
        optionItems.forEach { optionItem ->
            val isSelectedItem = selectedOptionId == optionItem.optionId
            // This colour is also painted through the background modifier, so the selected shade
            // shows behind the button whatever its container colour is.
            val bgdColor = if (isSelectedItem) {
                MaterialTheme.branding.common.buttonDisabledSelectedBackground
            } else {
                MaterialTheme.branding.chatFeed.receivedBubbleBackground
            }
            val txtColor = if (isSelectedItem) {
                MaterialTheme.branding.common.buttonDisabledSelectedText
            } else {
                MaterialTheme.branding.common.buttonDisabledText
            }
            // The enabled colours apply only while there is no reply; after a reply all buttons
            // are disabled, so the disabled pair carries the selected and unselected look.
            val colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.branding.chatFeed.receivedBubbleBackground,
                contentColor = MaterialTheme.branding.common.buttonText,
                disabledContainerColor = bgdColor,
                disabledContentColor = txtColor,
            )
            // Placed before each option, so a divider also separates the title from the first
            // option.
            Divider(thickness = SMIDimens.Stroke.dp1)
            TextButton(
                onClick = { onSelection(optionItem) },
                modifier = Modifier
                    .background(bgdColor)
                    .fillMaxWidth(),
                // Options can only be picked while no reply has been sent yet.
                enabled = reply == null,
                shape = RoundedCornerShape(SMIDimens.zero),
                colors = colors,
            ) {
                Text(text = optionItem.titleItem.title, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Builds three title options with ids "0" to "2" and labels "Option 1" to "Option 3", and passes
 * no reply so every button is enabled.
 */
@Composable
private fun ListPickerEntryPreview() {
    val options = mutableListOf<OptionItem.TypedOptionItem.TitleOptionItem>().apply {
        repeat(3) {
            add(
                OptionItem.TypedOptionItem.TitleOptionItem(
                    it.toString(),
                    null,
                    TitleItem.DefaultTitleItem("Option ${it + 1}"),
                ),
            )
        }
    }
    // SMITheme provides the branding colours that the entry reads through MaterialTheme.branding.
    SMITheme {
        ListPickerEntry(highlight = false, title = "This is my title message", optionItems = options, reply = null, onSelection = {})
    }
}
