/*
 * A pre-chat field whose allowed values come from a replaceable choice list.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import com.salesforce.android.smi.network.data.domain.prechat.PreChatField

interface ChoiceListField : PreChatField {
    val choiceListId: String
    var choiceList: ChoiceList
}
