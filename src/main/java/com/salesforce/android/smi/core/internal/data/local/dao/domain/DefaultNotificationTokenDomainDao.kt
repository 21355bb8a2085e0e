package com.salesforce.android.smi.core.internal.data.local.dao.domain

import android.content.Context
import com.salesforce.android.smi.core.internal.data.domain.DeviceRegistrationStatus
import com.salesforce.android.smi.core.internal.data.install.Device
import com.salesforce.android.smi.core.internal.data.install.InstallBuild
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dao.NotificationTokenDao
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseNotificationToken
import com.salesforce.android.smi.core.internal.data.mapper.mapToDatabaseNotificationToken
import com.salesforce.android.smi.core.internal.data.mapper.mapToNetworkDevice
import com.salesforce.android.smi.network.internal.api.rest.NotificationTokenDomainDao
import com.salesforce.android.smi.network.internal.dto.request.RegisterDeviceRequest

/**
 * Keeps a single stored notification token row for this device and mirrors it in an in-memory
 * cache that every database write or read refreshes.
 */
class DefaultNotificationTokenDomainDao private constructor(
    context: Context,

    // Injected
    private val dbInstance: CoreDatabase = CoreDatabase.getInstance(context.applicationContext),
    private val device: Device = Device.getInstance(context),
) : NotificationTokenDomainDao {
    companion object {
        /**
         * Builds the DAO with the default database and device instances taken from the given
         * context.
         */
        fun create(context: Context) = DefaultNotificationTokenDomainDao(context = context)
    }

    // -- Cached

    private var databaseNotificationTokenCache: DatabaseNotificationToken? = null

    // -- Public

    /**
     * Saves a device token that has not been registered with the Salesforce Service API.
     *
     * @param token A device token. Defaults to empty.
     * @param force will force a write to the database and write to the in-memory cache
     * @return A [DatabaseNotificationToken] with a valid [Device.deviceId], but 'out of sync' with the Salesforce Service API.
     */
    suspend fun saveUnregistered(token: String = "", force: Boolean = false): DatabaseNotificationToken {
        // The token is always tied to the current device id, so only the token string varies
        // between calls.
        val databaseNotificationToken = DatabaseNotificationToken(device.deviceId, token)
        if (force) {
            saveForce(databaseNotificationToken)
        } else {
            save(databaseNotificationToken)
        }
        return databaseNotificationToken
    }

    /**
     * Maps the request to a database token and writes it only if the token or device id changed.
     */
    override suspend fun save(request: RegisterDeviceRequest): String {
        return mapToDatabaseNotificationToken(request).let {
            save(it)
            // The result comes from the request, not from the stored row: a push request yields
            // its device token (null becomes ""), and any other request type yields "".
            return@let if (request is RegisterDeviceRequest.RegisterPushNotificationsRequest) {
                request.deviceToken
            } else {
                null
            } ?: ""
        }
    }

    /**
     * The id argument is ignored; the cached or stored token is returned whatever its registration
     * status.
     */
    override suspend fun read(id: String): RegisterDeviceRequest? {
        return readWithCache()?.mapToNetworkDevice()
    }

    // -- NotificationTokenDomainDao

    override suspend fun readUnregistered(): RegisterDeviceRequest? {
        // Returns null when the stored status is not Unregistered, except when the stored
        // capabilities version differs from the current build, in which case the token is returned
        // anyway.
        return readWithCache(DeviceRegistrationStatus.Unregistered)?.mapToNetworkDevice()
    }

    override suspend fun updateStatusUnregistered(): RegisterDeviceRequest {
        // Re-reading through forceRead refreshes the cache, so the returned request reflects the
        // new status instead of a stale cached copy.
        notificationTokenDao().updateStatus(DeviceRegistrationStatus.Unregistered)
        return forceRead().mapToNetworkDevice()
    }

    override suspend fun updateStatusRegistered(): RegisterDeviceRequest {
        notificationTokenDao().updateStatus(DeviceRegistrationStatus.Registered)
        return forceRead().mapToNetworkDevice()
    }

    override suspend fun updateCapabilityVersion(): RegisterDeviceRequest {
        // Stamps the row with the current build's capabilities version, which readUnregistered
        // compares against.
        notificationTokenDao().updateCapabilityVersion(InstallBuild.getCapabilitiesVersion())
        return forceRead().mapToNetworkDevice()
    }

    // -- DAO Management

    override suspend fun delete(): Int {
        // Clearing the cache sends the next read to the database; if the table is then empty,
        // forceRead writes a fresh unregistered row with an empty token.
        return notificationTokenDao().delete().also {
            databaseNotificationTokenCache = null
        }
    }

    // -- Private

    private fun notificationTokenDao(): NotificationTokenDao = dbInstance.notificationTokenDao()

    private suspend fun save(databaseNotificationToken: DatabaseNotificationToken): String {
        // Compares against the database row rather than the cache, and only on token and device
        // id, so a status or capabilities difference alone causes no write.
        return forceRead().let {
            // Only write when the stored token or device id differs
            if (it.deviceToken == databaseNotificationToken.deviceToken && it.deviceId == databaseNotificationToken.deviceId) {
                return databaseNotificationToken.deviceToken
            }

            return saveForce(databaseNotificationToken)
        }
    }

    private suspend fun saveForce(databaseNotificationToken: DatabaseNotificationToken): String {
        return notificationTokenDao().save(databaseNotificationToken).let {
            // A result of -1 is treated as a failed write; throwing here also skips the cache
            // update below.
            if (it == -1L) {
                throw Exception("Unknown error occurred saving FCM token")
            }
            return@let databaseNotificationToken.deviceToken
        }.also {
            databaseNotificationTokenCache = databaseNotificationToken
        }
    }

    // Yields null only when a status is requested, the capabilities version is current and the stored status differs
    private suspend fun readWithCache(desiredStatus: DeviceRegistrationStatus? = null): DatabaseNotificationToken? {
        // A cache hit avoids the database; on a miss forceRead loads and caches the row.
        return (databaseNotificationTokenCache ?: forceRead()).let {
            return@let if (desiredStatus == null || it.capabilitiesVersion != InstallBuild.getCapabilitiesVersion() || it.status == desiredStatus) {
                it
            } else {
                return@let null
            }
        }
    }

    /**
     * On an empty table, this writes and caches a row holding the device id and an empty token.
     * For example, a first read returns (deviceId, ""). No loop arises, because saveForce never
     * calls forceRead.
     */
    private suspend fun forceRead() = (notificationTokenDao().read() ?: saveUnregistered(force = true)).also {
        databaseNotificationTokenCache = it
    }
}
