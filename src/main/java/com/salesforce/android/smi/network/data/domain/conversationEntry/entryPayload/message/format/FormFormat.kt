/*
 * Holds a form message's content: the feed text, an optional screen title and its ordered pages of
 * inputs.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem

sealed class FormFormat : MessageFormat {
    /**
     * message is shown in the feed; formTitle heads the form screen.
     */
    data class InputsFormat(
        val message: TitleItem,
        val formTitle: TitleItem? = null,
        val sections: List<InputSection>,
    ) : FormFormat()
}
