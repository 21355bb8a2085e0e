/*
 * Lists the scanner and device events the wallbox module can emit, each constant holding its event
 * name string in value.
 */
package com.brivanor.easywallboxmanager

import expo.modules.kotlin.types.Enumerable

enum class EasyWallboxManagerEvents(val value: String) : Enumerable {
    ON_SCANNER_SCAN_STATE_CHANGED("onScannerScanStateChanged"),
    ON_SCANNER_DEVICE_DISCOVERED("onScannerDeviceDiscovered"),
    ON_DEVICE_STATE_CHANGED("onDeviceStateChanged"),
    ON_DEVICE_CONNECTION_TIMEOUT("onDeviceConnectionTimeout"),
    ON_DEVICE_DATA_WRITTEN("onDeviceDataWritten"),
    ON_DEVICE_DATA_READ("onDeviceDataRead")
}
