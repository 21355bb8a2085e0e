// Stand-in for the BGX BLE device library (com.silabs.bgxpress): the connection states its service reports.
package com.silabs.bgxpress

enum class BGX_CONNECTION_STATUS {
    INTERROGATING,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    CONNECTIONTIMEDOUT
}
