/*
 * Holds a pre-chat field backed by a choice list, typed ChoiceList by default, with the same input
 * and error state as other pre-chat fields. MoshiProvider builds this class whenever a field's
 * type label is ChoiceList.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import com.salesforce.android.smi.network.data.domain.prechat.PreChatErrorType
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.data.domain.prechat.PreChatLabels
import com.salesforce.android.smi.network.data.domain.prechat.validateUserInput
import kotlinx.parcelize.Parcelize

/**
 * A pre-chat field whose input is picked from its choice list.
 */
@Parcelize
data class CoreChoiceListField(
    override val name: String,
    override val labels: PreChatLabels,
    override val choiceListId: String,
    override var choiceList: ChoiceList,
    override val maxLength: Int,
    override val type: PreChatFieldType = PreChatFieldType.ChoiceList,
    override val required: Boolean = false,
    override val order: Int = 0,
    override var isEditable: Boolean = true,
    override var userInput: String = "",
    override var errorType: PreChatErrorType = PreChatErrorType.None,
    override var isHidden: Boolean = false,
) : ChoiceListField {
    override fun isValid(): Boolean = validate() == PreChatErrorType.None

    /**
     * For this type the shared rules only check presence: required and blank gives RequiredField,
     * and anything else gives None.
     */
    override fun validate(): PreChatErrorType = validateUserInput()
}
