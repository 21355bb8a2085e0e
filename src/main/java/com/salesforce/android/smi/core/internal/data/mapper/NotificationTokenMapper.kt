/*
 * Maps a device registration request to the stored notification token and back.
 */
package com.salesforce.android.smi.core.internal.data.mapper

import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseNotificationToken
import com.salesforce.android.smi.network.internal.dto.request.RegisterDeviceRequest

/** A request maps to a token the server has yet to register. */
internal fun mapToDatabaseNotificationToken(request: RegisterDeviceRequest): DatabaseNotificationToken = when (request) {
    is RegisterDeviceRequest.RegisterPushNotificationsRequest ->
        DatabaseNotificationToken(request.deviceId, request.deviceToken, capabilitiesVersion = request.capabilitiesVersion)
}

/**
 * Only the device id, token and capabilities version travel back; status and the row id stay
 * local.
 */
internal fun DatabaseNotificationToken.mapToNetworkDevice(): RegisterDeviceRequest =
    RegisterDeviceRequest.RegisterPushNotificationsRequest(deviceId, deviceToken, capabilitiesVersion)
