package com.salesforce.android.smi.ui

import android.os.Parcel
import android.os.Parcelable
import com.salesforce.android.smi.core.Configuration
import com.salesforce.android.smi.core.CoreConfiguration
import java.net.URL
import java.util.UUID

/**
 * A representation of data required to launch
 * a conversation experience.
 */
public data class UIConfiguration(
    override val serviceAPI: URL,
    override val organizationId: String,
    override val developerName: String,
    val conversationId: UUID,
    val createConversationOnSubmit: Boolean = true,
    override val isUserVerificationRequired: Boolean = true
) : Configuration, Parcelable {

    /**
     * Create a new [UIConfiguration] instance from raw
     * properties.
     *
     * @param serviceAPI The API used for URL and web servicing.
     * @param organizationId The Org ID used when provisioning.
     * @param developerName The SMI Channel Name.
     * @param conversationId The [UUID] for the current conversation.
     * @param createConversationOnSubmit Flag used for narrow cases where the
     * conversation UUID already exists on the server.
     * @param isAuthenticated Flag used when using Enhanced Messaging (un-authenticated) flow to indicate
     * if the messaging involves a verified/logged-in user or an anonymous one.
     */
    public constructor(
        serviceAPI: String,
        organizationId: String,
        developerName: String,
        conversationId: UUID,
        createConversationOnSubmit: Boolean,
        isAuthenticated: Boolean
    ) : this(
        configuration = CoreConfiguration(
            serviceAPI,
            organizationId,
            developerName,
            isAuthenticated
        ),
        conversationId = conversationId,
        createConversationOnSubmit = createConversationOnSubmit
    )

    /**
     * Create a new [UIConfiguration] from an instance
     * of [Configuration].
     *
     * @param configuration a [Configuration] instance.
     * @param conversationId The [UUID] for the current conversation.
     * @param createConversationOnSubmit Flag used for narrow cases where the
     * conversation UUID already exists on the server.
     */
    public constructor(
        configuration: Configuration,
        conversationId: UUID,
        createConversationOnSubmit: Boolean = true,
        ) : this(
        serviceAPI = configuration.serviceAPI,
        organizationId = configuration.organizationId,
        developerName = configuration.developerName,
        conversationId = conversationId,
        createConversationOnSubmit = createConversationOnSubmit,
        isUserVerificationRequired = configuration.isUserVerificationRequired
    )

    override fun toString(): String {
        return "UIConfiguration:" +
            "\nserviceAPI: $serviceAPI" +
            "\norganizationId: $organizationId" +
            "\ndeveloperName: $developerName" +
            "\nconversationId: $conversationId" +
            "\ncreateConversationOnSubmit: $createConversationOnSubmit" +
            "\nisAuthenticated: $isUserVerificationRequired"
    }

    /**
     * Checks the same six properties that hashCode combines, so equal configurations always hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is UIConfiguration) {
            return false
        }

        if (serviceAPI != other.serviceAPI) {
            return false
        }

        if (organizationId != other.organizationId) {
            return false
        }

        if (developerName != other.developerName) {
            return false
        }

        if (conversationId != other.conversationId) {
            return false
        }

        if (createConversationOnSubmit != other.createConversationOnSubmit) {
            return false
        }

        if (isUserVerificationRequired != other.isUserVerificationRequired) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = serviceAPI.hashCode()
        result = 31 * result + organizationId.hashCode()
        result = 31 * result + developerName.hashCode()
        result = 31 * result + conversationId.hashCode()
        // Booleans add 1 or 0. With both flags true, the last two steps multiply by 31 and add 1
        // each time.
        result = 31 * result + (if (createConversationOnSubmit) 1 else 0)
        result = 31 * result + (if (isUserVerificationRequired) 1 else 0)
        return result
    }

    /**
     * The write order must match the read order in createFromParcel exactly. Booleans travel as
     * Int, 1 for true and 0 for false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(serviceAPI)
        parcel.writeString(organizationId)
        parcel.writeString(developerName)
        parcel.writeSerializable(conversationId)
        parcel.writeInt(if (createConversationOnSubmit) 1 else 0)
        parcel.writeInt(if (isUserVerificationRequired) 1 else 0)
    }

    /**
     * No file descriptors are written to the parcel, so no content flags are set.
     */
    override fun describeContents(): Int { return 0 }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<UIConfiguration> = object : Parcelable.Creator<UIConfiguration> {
            // Reads fields in the order writeToParcel wrote them. The casts and !! throw if the
            // parcel came from elsewhere or was written in a different order.
            override fun createFromParcel(parcel: Parcel): UIConfiguration {
                return UIConfiguration(
                    parcel.readSerializable() as URL,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readSerializable() as UUID,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<out UIConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }
}
