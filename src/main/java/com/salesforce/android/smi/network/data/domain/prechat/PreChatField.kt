/*
 * Describes a parcelable pre-chat form field that carries user input along with its validation and
 * visibility state.
 */
package com.salesforce.android.smi.network.data.domain.prechat

import android.os.Parcelable

interface PreChatField : Parcelable, FormField {
    val maxLength: Int
    val name: String
    val labels: PreChatLabels
    val required: Boolean
    val type: PreChatFieldType
    val order: Int

    /**
     * This is the only mutable property declared here rather than inherited from FormField.
     */
    var isEditable: Boolean

    override fun isValid(): Boolean
    override var userInput: String
    override var errorType: PreChatErrorType
    override var isHidden: Boolean

    override fun validate(): PreChatErrorType
}
