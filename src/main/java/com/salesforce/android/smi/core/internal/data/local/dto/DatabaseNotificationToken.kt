package com.salesforce.android.smi.core.internal.data.local.dto

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.salesforce.android.smi.core.internal.data.domain.DeviceRegistrationStatus
import com.salesforce.android.smi.core.internal.data.install.InstallBuild

/**
 * The one stored token: every save replaces the row with id 0.
 */
@Entity
data class DatabaseNotificationToken(
    val deviceId: String,
    val deviceToken: String,
    val status: DeviceRegistrationStatus = DeviceRegistrationStatus.Unregistered,
    val capabilitiesVersion: String = InstallBuild.getCapabilitiesVersion(),
    @PrimaryKey val id: Int = 0,
)
