/*
 * Enumerates the kinds of pre-chat field, each sent through a Parcel by its constant name.
 */
package com.salesforce.android.smi.network.data.domain.prechat

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class PreChatFieldType : Parcelable {
    Email,
    Text,
    Number,
    Phone,
    Checkbox,
    ChoiceList;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing the name rather than the ordinal ties parcels to constant names, so reordering
        // the constants does not change which value is read back.
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PreChatFieldType> {
        override fun createFromParcel(parcel: Parcel): PreChatFieldType {
            // valueOf throws IllegalArgumentException for an unknown name, and the !! throws when
            // the string read is null.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PreChatFieldType?> {
            return arrayOfNulls(size)
        }
    }
}
