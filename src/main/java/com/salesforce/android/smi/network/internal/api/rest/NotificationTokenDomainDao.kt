package com.salesforce.android.smi.network.internal.api.rest

import com.salesforce.android.smi.network.internal.dto.request.RegisterDeviceRequest

/**
 * Local store of the device's push notification token and whether the server has it.
 */
interface NotificationTokenDomainDao {
    suspend fun save(request: RegisterDeviceRequest): String

    suspend fun read(id: String): RegisterDeviceRequest?

    /** The stored request when it still has to be sent to the server, null otherwise. */
    suspend fun readUnregistered(): RegisterDeviceRequest?

    suspend fun updateStatusUnregistered(): RegisterDeviceRequest

    suspend fun updateStatusRegistered(): RegisterDeviceRequest

    suspend fun updateCapabilityVersion(): RegisterDeviceRequest

    suspend fun delete(): Int
}
