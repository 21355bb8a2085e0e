/*
 * Whether this device is registered, as stored with the notification token.
 */
package com.salesforce.android.smi.core.internal.data.domain

enum class DeviceRegistrationStatus {
    Registered,
    Unregistered,
}
