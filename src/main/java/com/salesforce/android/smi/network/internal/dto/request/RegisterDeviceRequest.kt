package com.salesforce.android.smi.network.internal.dto.request

/**
 * What the server needs to send this device push notifications.
 */
sealed class RegisterDeviceRequest {
    abstract val deviceId: String
    abstract val capabilitiesVersion: String

    data class RegisterPushNotificationsRequest(
        override val deviceId: String,
        val deviceToken: String,
        override val capabilitiesVersion: String,
    ) : RegisterDeviceRequest()
}
