/*
 * Holds the package log tag and converts connection states reported by the BGX library into
 * EasyWallboxStatus values; the JvmName annotation fixes the Java class name for these top-level
 * declarations.
 */
@file:JvmName("EasyWallboxManagerModuleKt")

package com.brivanor.easywallboxmanager

import com.silabs.bgxpress.BGX_CONNECTION_STATUS

const val TAG = "EasyWallboxManager"

fun mapBgxDeviceStatus(bgxDeviceStatus: BGX_CONNECTION_STATUS): EasyWallboxStatus {
    return when (bgxDeviceStatus) {
        BGX_CONNECTION_STATUS.INTERROGATING -> EasyWallboxStatus.Interrogating
        BGX_CONNECTION_STATUS.DISCONNECTED -> EasyWallboxStatus.Disconnected
        BGX_CONNECTION_STATUS.CONNECTING -> EasyWallboxStatus.Connecting
        BGX_CONNECTION_STATUS.CONNECTED -> EasyWallboxStatus.Connected
        BGX_CONNECTION_STATUS.DISCONNECTING -> EasyWallboxStatus.Disconnecting
        // EasyWallboxStatus has no timeout constant, so a timed-out connection is reported the
        // same as Disconnected.
        BGX_CONNECTION_STATUS.CONNECTIONTIMEDOUT -> EasyWallboxStatus.Disconnected
    }
}
