// Stand-in for the BGX BLE device library (com.silabs.bgxpress): there is no radio here, so each request is
// answered at once with the broadcast the device service would send, sent with the app's broadcast
// permission: a scan-mode change on start/stop scan, a connection status on connect/disconnect. A write is
// kept as the last data written.
package com.silabs.bgxpress

import android.content.Context
import android.content.Intent

class BGXpressService {
    companion object {
        const val BGX_SCAN_MODE_CHANGE = "com.silabs.bgxpress.SCAN_MODE_CHANGE"
        const val BGX_SCAN_DEVICE_DISCOVERED = "com.silabs.bgxpress.SCAN_DEVICE_DISCOVERED"
        const val BGX_CONNECTION_STATUS_CHANGE = "com.silabs.bgxpress.CONNECTION_STATUS_CHANGE"
        const val BGX_CONNECTION_ERROR = "com.silabs.bgxpress.CONNECTION_ERROR"
        const val BGX_DATA_RECEIVED = "com.silabs.bgxpress.DATA_RECEIVED"
        const val BGX_DEVICE_INFO = "com.silabs.bgxpress.DEVICE_INFO"
        const val BGX_MTU_CHANGE = "com.silabs.bgxpress.MTU_CHANGE"
        const val BGX_MODE_STATE_CHANGE = "com.silabs.bgxpress.MODE_STATE_CHANGE"
        const val BGX_INVALID_GATT_HANDLES = "com.silabs.bgxpress.INVALID_GATT_HANDLES"

        /** The last write request: device uuid to data. */
        var lastWrite: Pair<String, String>? = null
            private set

        @JvmStatic
        fun startActionStartScan(context: Context) {
            send(context, Intent(BGX_SCAN_MODE_CHANGE).putExtra("isscanning", true))
        }

        @JvmStatic
        fun startActionStopScan(context: Context) {
            send(context, Intent(BGX_SCAN_MODE_CHANGE).putExtra("isscanning", false))
        }

        @JvmStatic
        fun startActionBGXConnect(context: Context, deviceUUID: String) {
            sendStatus(context, deviceUUID, BGX_CONNECTION_STATUS.CONNECTED)
        }

        @JvmStatic
        fun startActionBGXDisconnect(context: Context, deviceUUID: String) {
            sendStatus(context, deviceUUID, BGX_CONNECTION_STATUS.DISCONNECTED)
        }

        @JvmStatic
        fun startActionBGXWriteMessage(context: Context, data: String, deviceUUID: String) {
            lastWrite = deviceUUID to data
        }

        private fun sendStatus(context: Context, deviceUUID: String, status: BGX_CONNECTION_STATUS) {
            send(context, Intent(BGX_CONNECTION_STATUS_CHANGE).putExtra("bgx-connection-status", status).putExtra("DeviceAddress", deviceUUID))
        }

        private fun send(context: Context, intent: Intent) {
            context.sendBroadcast(intent, context.packageName + ".permission.PERMISSION_SEND_BROADCAST")
        }
    }
}
