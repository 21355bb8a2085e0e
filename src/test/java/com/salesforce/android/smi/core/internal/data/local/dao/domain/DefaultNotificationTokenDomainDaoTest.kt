/*
 * Follows one notification token through DefaultNotificationTokenDomainDao, backed by the
 * CoreDatabase singleton. A saved token reads as unregistered until it is marked registered. It
 * reads as unregistered again when its stored capability version or device id differs from what a
 * newly created domain DAO expects. Each change is written directly through the raw token DAO, and
 * a new domain DAO is then created to read it.
 */
package com.salesforce.android.smi.core.internal.data.local.dao.domain

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.core.internal.data.domain.DeviceRegistrationStatus
import com.salesforce.android.smi.core.internal.data.install.Device
import com.salesforce.android.smi.core.internal.data.local.CoreDatabase
import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseNotificationToken
import com.salesforce.android.smi.network.internal.dto.request.RegisterDeviceRequest.RegisterPushNotificationsRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultNotificationTokenDomainDaoTest {
    @Test
    fun aTokenRegistersAndRegistersAgainWhenTheDeviceOrCapabilityVersionChanges() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokenDao = CoreDatabase.getInstance(context).notificationTokenDao()
        val deviceId = Device.getInstance(context).deviceId
        val tokens = DefaultNotificationTokenDomainDao.create(context)

        tokens.saveUnregistered("token-1")
        // readUnregistered returns the pending registration request, built from this device's id,
        // the token and the version 1.5.0 that the DAO writes. It returns null once the token
        // counts as registered.
        assertEquals(RegisterPushNotificationsRequest(deviceId, "token-1", "1.5.0"), tokens.readUnregistered())
        tokens.updateStatusRegistered()
        assertNull(tokens.readUnregistered())

        // An older build registered the token.
        tokenDao.updateCapabilityVersion("1.4.0")
        val afterUpdate = DefaultNotificationTokenDomainDao.create(context)
        // The request carries the stored 1.4.0 until updateCapabilityVersion writes the DAO's own
        // version, after which nothing is pending.
        assertEquals(RegisterPushNotificationsRequest(deviceId, "token-1", "1.4.0"), afterUpdate.readUnregistered())
        afterUpdate.updateCapabilityVersion()
        assertNull(afterUpdate.readUnregistered())

        // The token was registered for another device id.
        tokenDao.save(DatabaseNotificationToken("other-device", "token-1", DeviceRegistrationStatus.Registered))
        val afterMove = DefaultNotificationTokenDomainDao.create(context)
        // Saving the same token again under this device's id makes it pending once more, with
        // version 1.5.0.
        afterMove.saveUnregistered("token-1")
        assertEquals(RegisterPushNotificationsRequest(deviceId, "token-1", "1.5.0"), afterMove.readUnregistered())
    }
}
