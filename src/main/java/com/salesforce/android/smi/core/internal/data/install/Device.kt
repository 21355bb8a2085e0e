package com.salesforce.android.smi.core.internal.data.install

import android.content.Context
import com.salesforce.android.smi.common.internal.util.SingletonHolder
import java.util.UUID

/**
 * This installation of the app: its id is made once and kept in the app's preferences.
 */
internal class Device private constructor(context: Context) {
    val deviceId: String = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).let { preferences ->
        preferences.getString(DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(DEVICE_ID, it).apply() }
    }

    companion object : SingletonHolder<Device, Context>({ Device(it.applicationContext) }) {
        private const val PREFERENCES = "smi_device"
        private const val DEVICE_ID = "deviceId"
    }
}
